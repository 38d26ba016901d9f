package com.galsario.remote.xpad.profile.dao;

public class NumericKeypadInfo extends WidgetInfo {
    private static final long serialVersionUID = 1L;

    public NumericKeypadInfo() {
    }

    public NumericKeypadInfo(NumericKeypadInfo fromKeypad) {
        super(fromKeypad);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.NUMERICKEYPAD;
    }
}
