/*
 * Gyroscope device description: per-axis thresholds and an update interval, added to the repeat
 * policy and actions kept by DefaultDeviceInfo. The copy constructor lets super copy those, then
 * reads the four floats from the source's getters.
 */
package com.galsario.remote.xpad.profile.dao;

public class DefaultGyroscopeInfo extends DefaultDeviceInfo implements GyroscopeInfo {
    public float x_max_threshold;
    public float y_max_threshold;
    public float z_max_threshold;
    public float device_update_interval;

    private static final long serialVersionUID = -3027137035980155593L;

    public DefaultGyroscopeInfo(GyroscopeInfo fromDevice) {
        super(fromDevice);
        x_max_threshold = fromDevice.getThresholdX();
        y_max_threshold = fromDevice.getThresholdY();
        z_max_threshold = fromDevice.getThresholdZ();
        device_update_interval = fromDevice.getDeviceUpdateInterval();
    }

    /**
     * Leaves all thresholds and the interval at 0 and the action list null until getActionList is
     * first called.
     */
    public DefaultGyroscopeInfo() {

    }

    @Override
    public float getDeviceUpdateInterval() {
        return device_update_interval;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.GYROSCOPE;
    }

    @Override
    public float getThresholdX() {
        return x_max_threshold;
    }

    @Override
    public float getThresholdY() {
        return y_max_threshold;
    }

    @Override
    public float getThresholdZ() {
        return z_max_threshold;
    }
}
