/*
 * Holds a joystick widget's settings: its direction mode, the event codes it sends, and the radii
 * for drawing the pad and nub and for limiting nub travel and touch acceptance. The copy
 * constructor copies the base WidgetInfo state and then each field through its getter.
 */
package com.galsario.remote.xpad.profile.dao;

public class JoystickInfo extends WidgetInfo {
    private static final long serialVersionUID = 4236476534857841993L;

    /**
     * Resource names for the gray and blue 4-way and 8-way bases, plus the nub foreground; nothing
     * here chooses between them.
     */
    public static final String BG_4W_DEFAULT = "csg_joystick_4way_base_gray";
    public static final String BG_4W_BLUE    = "csg_joystick_4way_base_blue";
    public static final String BG_8W_DEFAULT = "csg_joystick_8way_base_gray";
    public static final String BG_8W_BLUE    = "csg_joystick_8way_base_blue";

    public static final String FG_DEFAULT        = "csg_joystick_nub";

    public enum JoystickMode {
        P4,
        P8,
        P4TO8;
    }

    public enum Region {
        UNDEFINE,
        NORTH,
        NORTHEAST,
        EAST,
        SOUTHEAST,
        SOUTH,
        SOUTHWEST,
        WEST,
        NORTHWEST,
    }

    public JoystickMode eMode;

    /**
     * Events the joystick sends. The copy constructor shares this array rather than cloning it, so
     * changing an element in one object also changes it in the copy.
     */
    public EventCode[] eventCodes;

    /**
     * Pad and nub radii are private and change only through setAppearance or their setters,
     * whereas the motion and touch radii are public fields.
     */
    private float pad_radius;
    private float nub_radius;
    public float nub_movable_max_radius;
    public float nub_movable_min_radius;
    public float touch_valid_radius;

    public JoystickInfo() {}

    public JoystickInfo(JoystickInfo joystickInfo) {
        super(joystickInfo);

        this.eMode = joystickInfo.getJoystickMode();
        this.eventCodes = joystickInfo.getJoystickMapping();
        this.pad_radius = joystickInfo.getPadRadius();
        this.nub_radius = joystickInfo.getNubRadius();
        this.nub_movable_max_radius = joystickInfo.getNubMoveRadiusMax();
        this.nub_movable_min_radius = joystickInfo.getNubMoveRadiusMin();
        this.touch_valid_radius = joystickInfo.getTouchRadius();
    }

    @Override
    public DeviceInfo.DeviceType getDeviceType() {
        return DeviceInfo.DeviceType.JOYSTICK;
    }

    public EventCode[] getJoystickMapping() {
        return eventCodes;
    }

    public JoystickMode getJoystickMode() {
        return eMode;
    }

    public float getNubMoveRadiusMax() { return nub_movable_max_radius; }
    public float getNubMoveRadiusMin() { return nub_movable_min_radius; }

    public float getNubRadius() {
        return nub_radius;
    }

    public float getPadRadius() {
        return pad_radius;
    }

    public float getTouchRadius() { return touch_valid_radius; }

    public void setAppearance(float padRadius, float nubRadius) {
        // update the appearances
        setPadRadius(padRadius);
        setNubRadius(nubRadius);
    }

    /**
     * Stores the three radii as given, unchecked, so keeping the minimum at or below the maximum
     * is up to the caller.
     */
    public void setNubMotionRange (float nubMoveRadiusMin, float nubMoveRadiusMax, float touch_validRadius) {
        // update ranges
        this.nub_movable_min_radius = nubMoveRadiusMin;
        this.nub_movable_max_radius = nubMoveRadiusMax;
        this.touch_valid_radius = touch_validRadius;
    }

    public void setNubRadius(float radius) {
        this.nub_radius = radius;
    }

    public void setPadRadius(float radius) {
        this.pad_radius = radius;
    }
}
