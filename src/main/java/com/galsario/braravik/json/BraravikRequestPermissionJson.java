/*
 * Holds one reply to a permission request: the request and support session ids plus three polling
 * settings (a mode flag, an interval and a count). Gson binds each field to its snake_case key
 * through @SerializedName, and the accessors only get and set, with no checks.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikRequestPermissionJson {
    @SerializedName("polling_interval")
    private int pollingInterval;
    /**
     * Reads false when polling_mode is missing, because Gson leaves the default in place.
     */
    @SerializedName("polling_mode")
    private boolean pollingMode;
    /**
     * This is 0 when the key is missing, as are the other int fields, so callers can't tell an
     * absent value from a real zero.
     */
    @SerializedName("polling_times")
    private int pollingTimes;
    @SerializedName("request_permission_id")
    private int requestPermissionId;
    @SerializedName("support_session_id")
    private int supportSessionId;

    public int getPollingInterval() {
        return pollingInterval;
    }

    public int getPollingTimes() {
        return pollingTimes;
    }

    public int getRequestPermissionId() {
        return requestPermissionId;
    }

    public int getSupportSessionId() {
        return supportSessionId;
    }

    public boolean isPollingMode() {
        return pollingMode;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public void setPollingMode(boolean pollingMode) {
        this.pollingMode = pollingMode;
    }

    public void setPollingTimes(int pollingTimes) {
        this.pollingTimes = pollingTimes;
    }

    public void setRequestPermissionId(int requestPermissionId) {
        this.requestPermissionId = requestPermissionId;
    }

    public void setSupportSessionId(int supportSessionId) {
        this.supportSessionId = supportSessionId;
    }
}
