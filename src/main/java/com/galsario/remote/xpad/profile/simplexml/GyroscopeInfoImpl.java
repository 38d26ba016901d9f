/*
 * Maps gyroscope settings to Simple XML attributes on the profile element. Each threshold and
 * interval has a getter and setter sharing one attribute name: getters read through mData from the
 * base class, and setters write straight into fields of the editable DefaultGyroscopeInfo. All
 * attributes are optional, so a profile missing any of them still loads. The public constructor
 * backs a new instance with one fresh DefaultGyroscopeInfo. wrap adapts any other GyroscopeInfo so
 * it can be written out.
 */
package com.galsario.remote.xpad.profile.simplexml;

import com.galsario.remote.xpad.profile.dao.DefaultGyroscopeInfo;
import com.galsario.remote.xpad.profile.dao.GyroscopeInfo;

import org.simpleframework.xml.Attribute;

public class GyroscopeInfoImpl extends DeviceInfoImpl<GyroscopeInfo, DefaultGyroscopeInfo> implements GyroscopeInfo {

    /**
     * Optional attributes read into plain fields; no getter or setter in this class exposes them.
     */
    @Attribute(required = false)
    @Deprecated
    float x_update_interval;

    @Attribute(required = false)
    @Deprecated
    float y_update_interval;

    @Attribute(required = false)
    @Deprecated
    float z_update_interval;

    @Attribute(required = false)
    @Deprecated
    float x_min_threshold;

    @Attribute(required = false)
    @Deprecated
    float y_min_threshold;

    @Attribute(required = false)
    @Deprecated
    float z_min_threshold;

    /**
     * source is what getters read through the base class, and editable is the object setters write
     * into.
     */
    private GyroscopeInfoImpl(GyroscopeInfo source, DefaultGyroscopeInfo editable) {
        super(source, editable);
    }

    private GyroscopeInfoImpl(DefaultGyroscopeInfo editable) {
        // Passes one DefaultGyroscopeInfo as both source and editable.
        this(editable, editable);
    }

    /**
     * Used by Simple when reading, since it needs a no-argument constructor.
     */
    public GyroscopeInfoImpl() {
        this(new DefaultGyroscopeInfo());
    }

    /**
     * Returns the argument unchanged when it is already this type; otherwise it is wrapped with a
     * null editable, so only the getters are backed.
     */
    public static GyroscopeInfo wrap(GyroscopeInfo source) {
        return source instanceof GyroscopeInfoImpl ? source : new GyroscopeInfoImpl(source, null);
    }

    @Attribute(name = "x_max_threshold", required = false)
    @Override
    public float getThresholdX() {
        return mData.getThresholdX();
    }

    /**
     * Simple pairs this setter with the getter above by the shared attribute name.
     */
    @Attribute(name = "x_max_threshold", required = false)
    public void setThresholdX(float thresholdValue) {
        mEditable.x_max_threshold = thresholdValue;
    }

    @Attribute(name = "y_max_threshold", required = false)
    @Override
    public float getThresholdY() {
        return mData.getThresholdY();
    }

    @Attribute(name = "y_max_threshold", required = false)
    public void setThresholdY(float thresholdValue) {
        mEditable.y_max_threshold = thresholdValue;
    }

    @Attribute(name = "z_max_threshold", required = false)
    @Override
    public float getThresholdZ() {
        return mData.getThresholdZ();
    }

    @Attribute(name = "z_max_threshold", required = false)
    public void setThresholdZ(float thresholdValue) {
        mEditable.z_max_threshold = thresholdValue;
    }

    @Attribute(name = "device_update_interval", required = false)
    @Override
    public float getDeviceUpdateInterval() {
        return mData.getDeviceUpdateInterval();
    }

    @Attribute(name = "device_update_interval", required = false)
    public void setDeviceUpdateInterval(float interval) {
        mEditable.device_update_interval = interval;
    }

}
