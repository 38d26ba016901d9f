/*
 * Holds one permission request result as JSON fields mapped by Gson. These are a numeric result,
 * request and grant permission codes with a request id, a support session id, and timestamps kept
 * as raw strings. Every field has a matching getter and setter with no checks, so values pass
 * through unchanged in both directions.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikPermissionResultJson {
    /**
     * Primitive int, so a response without a result key reads back as 0, which cannot be told
     * apart from an explicit 0.
     */
    @SerializedName("result")
    private int result;

    /**
     * This timestamp, like grantedAt and the two unattended-until fields, is a plain string; no
     * format is checked or parsed in this class.
     */
    @SerializedName("requested_at")
    private String requestedAt;

    @SerializedName("requested_by")
    private String requestedBy;

    @SerializedName("granted_at")
    private String grantedAt;

    /**
     * request_permission and grant_permission are separate ints, and nothing here ties the granted
     * value to the requested one.
     */
    @SerializedName("request_permission")
    private int requestPermission;

    @SerializedName("grant_permission")
    private int grantPermission;

    @SerializedName("request_permission_id")
    private int requestPermissionId;

    /**
     * Also a primitive int, so an absent key reads as 0.
     */
    @SerializedName("support_session_id")
    private int supportSessionId;

    @SerializedName("grant_unattended_until")
    private String grantUnattendedUntil;

    @SerializedName("request_unattended_until")
    private String requestUnattendedUntil;

    public int getGrantPermission() {
        return grantPermission;
    }

    public String getGrantUnattendedUntil() {
        return grantUnattendedUntil;
    }

    public String getGrantedAt() {
        return grantedAt;
    }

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

    public int getResult() {
        return result;
    }

    public int getSupportSessionId() {
        return supportSessionId;
    }

    public void setGrantPermission(int grantPermission) {
        this.grantPermission = grantPermission;
    }

    public void setGrantUnattendedUntil(String grantUnattendedUntil) {
        this.grantUnattendedUntil = grantUnattendedUntil;
    }

    public void setGrantedAt(String grantedAt) {
        this.grantedAt = grantedAt;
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

    public void setResult(int result) {
        this.result = result;
    }

    public void setSupportSessionId(int supportSessionId) {
        this.supportSessionId = supportSessionId;
    }
}
