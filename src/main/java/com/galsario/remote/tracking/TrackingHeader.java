/*
 * Holds the common header values of a tracking record: a fixed protocol version, endpoint type,
 * version, unique id, platform, OS version and an OEM name. Endpoint type, platform and OEM start
 * with preset values. A fresh header therefore needs only endpointVersion, endpointUid and
 * endpointOsVersion set before validate succeeds. toString writes the values as comma-separated
 * key=value pairs, starting with v=1 and ending with oem, with no trailing comma.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define the data items inside the Header part of a tracking record
 */
public class TrackingHeader implements ValidatableEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * There is no setter for this constant, so every header reports v=1.
     */
    private final int protocolVersion = 1;                  // v

    /**
     * Preset to 2; setEndpointType(null) clears it, and validate then throws.
     */
    private Integer endpointType = 2;                       // et

    private String endpointVersion;                         // ev

    /**
     * Preset OEM name; validate never checks it, so a header still validates after setOem(null).
     */
    private String oem = "Examplesoft";                     // oem

    private String endpointUid; // id

    /**
     * Preset to 2 like the endpoint type, and cleared the same way by passing null to its setter.
     */
    private Integer endpointPlatform = 2;                   // os

    private String endpointOsVersion;                       // ov

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Checks stop at the first null, so only one missing value is reported per call.
        if (endpointType == null) {
            throw new IllegalArgumentException("TrackingHeader missing the endpoint type");
        }
        if (endpointVersion == null) {
            throw new IllegalArgumentException("TrackingHeader missing the endpoint version");
        }
        if (endpointUid == null) {
            throw new IllegalArgumentException("TrackingHeader missing the endpoint uid");
        }
        if (endpointPlatform == null) {
            throw new IllegalArgumentException("TrackingHeader missing the endpoint platform");
        }
        if (endpointOsVersion == null) {
            throw new IllegalArgumentException("TrackingHeader missing the endpoint OS version");
        }

        return true;
    }

    public TrackingHeader setEndpointType(Integer endpointType) {
        this.endpointType = endpointType;
        return this;
    }

    public TrackingHeader setEndpointVersion(String endpointVersion) {
        this.endpointVersion = endpointVersion;
        return this;
    }

    public TrackingHeader setOem(String oem) {
        this.oem = oem;
        return this;
    }

    public TrackingHeader setEndpointPlatform(Integer endpointPlatform) {
        this.endpointPlatform = endpointPlatform;
        return this;
    }

    public TrackingHeader setEndpointOsVersion(String endpointOsVersion) {
        this.endpointOsVersion = endpointOsVersion;
        return this;
    }

    public TrackingHeader setEndpointUid(String endpointUid) {
        this.endpointUid = endpointUid;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        // protocolVersion is appended directly; every other value goes through valueToParam.
        stringBuilder
                .append("v=").append(protocolVersion).append(",")
                .append("et=").append(TrackingUtils.valueToParam(endpointType)).append(",")
                .append("ev=").append(TrackingUtils.valueToParam(endpointVersion)).append(",")
                .append("id=").append(TrackingUtils.valueToParam(endpointUid)).append(",")
                .append("os=").append(TrackingUtils.valueToParam(endpointPlatform)).append(",")
                .append("ov=").append(TrackingUtils.valueToParam(endpointOsVersion)).append(",")
                .append("oem=").append(TrackingUtils.valueToParam(oem));

        return stringBuilder.
                toString();
    }
}
