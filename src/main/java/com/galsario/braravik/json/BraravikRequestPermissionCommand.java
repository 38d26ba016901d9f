/*
 * Gson binding for a permission request command: the three int fields read 0 when their keys are
 * missing and the three strings read null, with the two time values kept as unparsed text. Each
 * field has a plain getter and setter, and toString prints all six on one line.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikRequestPermissionCommand {
    @SerializedName("request_permission")
    private int requestPermission;
    @SerializedName("request_permission_id")
    private int requestPermissionId;
    @SerializedName("request_unattended_until")
    private String requestUnattendedUntil;
    @SerializedName("requested_at")
    private String requestedAt;
    @SerializedName("requested_by")
    private String requestedBy;
    /**
     * An int, so a value beyond the int range makes Gson's parsing fail rather than wrap.
     */
    @SerializedName("support_session_id")
    private int supportSessionId;

    public int getRequestPermission() {
        return requestPermission;
    }

    public int getRequestPermissionId() {
        return requestPermissionId;
    }

    public String getRequestUnattendedUntil() {
        return requestUnattendedUntil;
    }

    public String getRequestedAt() {
        return requestedAt;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public int getSupportSessionId() {
        return supportSessionId;
    }

    public void setRequestPermission(int requestPermission) {
        this.requestPermission = requestPermission;
    }

    public void setRequestPermissionId(int requestPermissionId) {
        this.requestPermissionId = requestPermissionId;
    }

    public void setRequestUnattendedUntil(String requestUnattendedUntil) {
        this.requestUnattendedUntil = requestUnattendedUntil;
    }

    public void setRequestedAt(String requestedAt) {
        this.requestedAt = requestedAt;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public void setSupportSessionId(int supportSessionId) {
        this.supportSessionId = supportSessionId;
    }

    /**
     * Output begins with the label BraravikRequestPermissionJson, which is the text to search for
     * in printed output. Strings are single-quoted and null ones print as 'null', for example
     * BraravikRequestPermissionJson{supportSessionId=7, requestPermissionId=3,
     * requestPermission=1, requestUnattendedUntil='null', requestedBy='null', requestedAt='null'}.
     */
    @Override
    public String toString() {
        return "BraravikRequestPermissionJson{" +
                "supportSessionId=" + supportSessionId +
                ", requestPermissionId=" + requestPermissionId +
                ", requestPermission=" + requestPermission +
                ", requestUnattendedUntil='" + requestUnattendedUntil + '\'' +
                ", requestedBy='" + requestedBy + '\'' +
                ", requestedAt='" + requestedAt + '\'' +
                '}';
    }
}
