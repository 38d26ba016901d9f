package com.galsario.remote.xpad.profile.dao;

/**
 * A joystick-shaped widget that moves the mouse.
 */
public class TrackPointInfo extends JoystickInfo {
    private static final long serialVersionUID = 1L;

    private float mSensitivity;
    private int nTpmode;

    public TrackPointInfo() {
    }

    public TrackPointInfo(TrackPointInfo fromTrackPoint) {
        super(fromTrackPoint);
        mSensitivity = fromTrackPoint.getSensitivity();
        nTpmode = fromTrackPoint.getTpmode();
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.TRACKPOINT;
    }

    public float getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }

    public int getTpmode() {
        return nTpmode;
    }

    public void setTpmode(int tpmode) {
        nTpmode = tpmode;
    }
}
