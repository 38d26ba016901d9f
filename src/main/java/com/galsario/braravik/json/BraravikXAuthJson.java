/*
 * Maps the xauth start response: resolution, polling interval, protocol, session id and URL.
 * Annotations bind the snake_case keys to shorter field names.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikXAuthJson {
    private String resolution;
    /**
     * Primitive int, so a missing polling_interval reads as 0.
     */
    @SerializedName("polling_interval")
    private int pInterval;
    @SerializedName("xauth_protocol")
    private String xProtocol;
    @SerializedName("xauth_session_id")
    private String xSessionId;
    @SerializedName("xauth_url")
    private String xUrl;

    public String getResolution() {
        return resolution;
    }

    public int getpInterval() {
        return pInterval;
    }

    public String getxProtocol() {
        return xProtocol;
    }

    public String getxSessionId() {
        return xSessionId;
    }

    public String getxUrl() {
        return xUrl;
    }
}
