package com.galsario.remote.xpad.profile.dao;

public class ScrollWheelInfo extends WidgetInfo {
    private static final long serialVersionUID = 1L;

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public Orientation eOrientation;
    public float mSensitivity;
    public int mWorkType;

    public ScrollWheelInfo() {
    }

    public ScrollWheelInfo(ScrollWheelInfo fromWheel) {
        super(fromWheel);
        eOrientation = fromWheel.getOrientation();
        mSensitivity = fromWheel.getSensitivity();
        mWorkType = fromWheel.mWorkType;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLWHEEL;
    }

    public Orientation getOrientation() {
        return eOrientation;
    }

    public float getSensitivity() {
        return mSensitivity;
    }
}
