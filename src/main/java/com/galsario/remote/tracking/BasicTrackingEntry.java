/*
 * Builds a type-1 tracking record of device brand, device model and app type through chained
 * setters, and renders it with toString as comma-separated key=value pairs; validate accepts any
 * state.
 */
package com.galsario.remote.tracking;

public class BasicTrackingEntry implements TrackingRecord {

    private final int type;

    /**
     * Device brand
     */
    private String deviceBrand;


    /**
     * Device model
     */
    private String deviceModel;

    /**
     * Application type
     */
    private int appType;

    /**
     * Fixes the record type at 1, which toString writes as the leading t pair; appType stays 0 and
     * the strings stay null until set.
     */
    public BasicTrackingEntry() {
        this.type = 1;
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        return true;
    }

    public BasicTrackingEntry setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    public BasicTrackingEntry setDeviceBrand(String brand) {
        this.deviceBrand = brand;
        return this;
    }

    public BasicTrackingEntry setDeviceModel(String model) {
        this.deviceModel = model;
        return this;
    }

    @Override
    public String toString() {
        // Keys come out in the fixed order t, db, dm, atp, each value passed through
        // TrackingUtils.valueToParam.
        return "t=" + TrackingUtils.valueToParam(type) +
                ",db=" + TrackingUtils.valueToParam(deviceBrand) +
                ",dm=" + TrackingUtils.valueToParam(deviceModel) +
                ",atp=" + TrackingUtils.valueToParam(appType);
    }
}
