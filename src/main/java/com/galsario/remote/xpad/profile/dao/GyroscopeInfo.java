/*
 * Gyroscope settings: per-axis thresholds, an update interval, and six trigger names each made
 * from an axis name, a hyphen and a direction name.
 */
package com.galsario.remote.xpad.profile.dao;

public interface GyroscopeInfo extends DeviceInfo {
    /**
     * With the enums' default names this gives "X-CW"; TriggerStringUtil parses such names back,
     * reading the first character as the axis and the text after the hyphen as the direction.
     */
    public static final String TRIGGER_X_CW = Axis.X + "-" + Direction.CW;
    public static final String TRIGGER_Y_CW = Axis.Y + "-" + Direction.CW;
    public static final String TRIGGER_Z_CW = Axis.Z + "-" + Direction.CW;
    public static final String TRIGGER_X_CCW = Axis.X + "-" + Direction.CCW;
    public static final String TRIGGER_Y_CCW = Axis.Y + "-" + Direction.CCW;
    public static final String TRIGGER_Z_CCW = Axis.Z + "-" + Direction.CCW;

    public float getThresholdX();

    public float getThresholdY();

    public float getThresholdZ();

    public float getDeviceUpdateInterval();

    public enum Axis {
        X,
        Y,
        Z
    }

    public enum Direction {
        /**
         * clockwise
         */
        CW,
        /**
         * counter clockwise
         */
        CCW
    }
}
