/*
 * Holds the endpoint's own identity and renders it as v=1 followed by the ev, id, os, ov and oem
 * pairs; validate requires all four endpoint fields. Platform and oem start with preset values, so
 * only the version, uid and OS version must be supplied, unless platform is set back to null.
 */
package com.galsario.remote.tracking;

public class XdisplayHeader implements ValidatableEntry{
    private final int version=1;
    private String endpointVersion;
    private String endpointUid;
    /**
     * Preset to 2, so os=2 is written unless a setter changes it.
     */
    private Integer endpointPlatform=2;
    private String endpointOsVersion;
    /**
     * Preset vendor string; validate never checks oem, so setting it to null only leaves the oem
     * value empty.
     */
    private String oem="ExampleVendor";

    @Override
    public boolean validate() throws IllegalArgumentException {
        if(endpointVersion == null)
            throw new IllegalArgumentException("TrackingXdisplayHeader missing the endpoint version");
        if(endpointUid == null)
            throw new IllegalArgumentException("TrackingXdisplayHeader missing the endpoint uid");
        if(endpointPlatform == null)
            throw new IllegalArgumentException("TrackingXdisplayHeader missing the endpoint platform");
        if(endpointOsVersion == null)
            throw new IllegalArgumentException("TrackingXdisplayHeader missing the endpoint OS version");

        return true;
    }

    public XdisplayHeader setEndpointVersion(String endpointVersion) {
        this.endpointVersion = endpointVersion;
        return this;
    }

    public XdisplayHeader setOem(String oem) {
        this.oem = oem;
        return this;
    }

    public XdisplayHeader setEndpointPlatform(Integer endpointPlatform) {
        this.endpointPlatform = endpointPlatform;
        return this;
    }

    public XdisplayHeader setEndpointOsVersion(String endpointOsVersion) {
        this.endpointOsVersion = endpointOsVersion;
        return this;
    }

    public XdisplayHeader setEndpointUid(String endpointUid) {
        this.endpointUid = endpointUid;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        // The version is a constant and is written unencoded; endpointPlatform goes out under the
        // os key, and string fields are URL-encoded.
        temp.append("v=").append(version);
        temp.append(",ev=").append(TrackingUtils.valueToParam(endpointVersion));
        temp.append(",id=").append(TrackingUtils.valueToParam(endpointUid));
        temp.append(",os=").append(TrackingUtils.valueToParam(endpointPlatform));
        temp.append(",ov=").append(TrackingUtils.valueToParam(endpointOsVersion));
        temp.append(",oem=").append(TrackingUtils.valueToParam(oem));
        return temp.toString();
    }
}
