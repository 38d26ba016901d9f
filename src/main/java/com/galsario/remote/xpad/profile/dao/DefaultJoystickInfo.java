/*
 * Joystick widget description: a mode, an event-code mapping and five radii for the pad, the nub's
 * size and travel, and the touch area, added to the common widget fields. Copying goes through
 * DefaultWidgetInfo first, then takes each value from the source's getters.
 */
package com.galsario.remote.xpad.profile.dao;

public class DefaultJoystickInfo extends DefaultWidgetInfo implements JoystickInfo {
    public JoystickInfo.JoystickMode eMode;

    public EventCode[] eventCodes;

    public float pad_radius;
    public float nub_radius;
    public float nub_movable_max_radius;
    public float nub_movable_min_radius;
    public float touch_valid_radius;

    private static final long serialVersionUID = 4236476534857841993L;

    public DefaultJoystickInfo(JoystickInfo fromJoystick) {
        super(fromJoystick);
        eMode = fromJoystick.getJoystickMode();

        // the mapping array is shared with the source, not copied
        eventCodes = fromJoystick.getJoystickMapping();

        pad_radius = fromJoystick.getPadRadius();
        nub_radius = fromJoystick.getNubRadius();
        // Getter and field names differ: getNubMoveRadiusMax fills nub_movable_max_radius,
        // getNubMoveRadiusMin fills nub_movable_min_radius and getTouchRadius fills
        // touch_valid_radius.
        nub_movable_max_radius = fromJoystick.getNubMoveRadiusMax();
        nub_movable_min_radius = fromJoystick.getNubMoveRadiusMin();
        touch_valid_radius = fromJoystick.getTouchRadius();
    }

    /**
     * Leaves eMode and eventCodes null and every radius at 0.
     */
    public DefaultJoystickInfo() {

    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.JOYSTICK;
    }

    @Override
    public JoystickInfo.JoystickMode getJoystickMode() {
        return eMode;
    }

    @Override
    public float getPadRadius() {
        return pad_radius;
    }

    @Override
    public EventCode[] getJoystickMapping() {
        // Returns the stored array itself, so changing its elements changes this object and any
        // copy that shares the array.
        return eventCodes;
    }

    @Override
    public float getNubRadius() {
        return nub_radius;
    }

    @Override
    public float getNubMoveRadiusMax() {
        return nub_movable_max_radius;
    }

    @Override
    public float getNubMoveRadiusMin() {
        return nub_movable_min_radius;
    }

    @Override
    public float getTouchRadius() {
        return touch_valid_radius;
    }
}
