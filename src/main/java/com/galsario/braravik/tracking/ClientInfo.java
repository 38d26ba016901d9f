/*
 * Describes the client in the comma-separated key=value form that BraravikTracker places before
 * each event in a tracking request path. Fields start with fixed defaults, and only five of them
 * have setters.
 */
package com.galsario.braravik.tracking;

import app.util.UrlUtils;

public class ClientInfo {
    private String version = "3";
    private String protocol = "2";
    private String application = "1";
    private String clientVersion = "0.0.0.0";
    private String clientId = "";
    private String osType = "2";
    private String osVersion = "0";
    private String devType = "0";

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public String toString() {
        // The client id is checked with UrlUtils.isEmpty, and the default device type "0" is
        // rejected next, so setDevType must be called before any hit can be built.
        if (UrlUtils.isEmpty(clientId))
            throw new AssertionError("clientId (UUID) should not be null");

        if ("0".equals(devType))
            throw new AssertionError("clientDevType should not be 0");

        return String.format("ver=%s,p=%s,a=%s,v=%s,id=%s,os=%s,osver=%s,d=%s", version, protocol, application, clientVersion, clientId, osType, osVersion, devType);
    }
}
