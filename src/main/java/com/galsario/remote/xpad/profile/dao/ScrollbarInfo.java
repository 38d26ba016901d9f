package com.galsario.remote.xpad.profile.dao;

public class ScrollbarInfo extends WidgetInfo {
    private static final long serialVersionUID = -1985774024224998456L;

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public Orientation eOrientation;
    public float mSensitivity;
    public int mWorkType;

    public ScrollbarInfo() {
    }

    public ScrollbarInfo(ScrollbarInfo fromScrollbar) {
        super(fromScrollbar);
        eOrientation = fromScrollbar.getOrientation();
        mSensitivity = fromScrollbar.getSensitivity();
        mWorkType = fromScrollbar.mWorkType;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLBAR;
    }

    public Orientation getOrientation() {
        return eOrientation;
    }

    public float getSensitivity() {
        return mSensitivity;
    }
}
