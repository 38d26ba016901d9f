/*
 * Gson maps this record through the @SerializedName key on each field, and the setters also let
 * code build one to serialize. Every key it shares with BraravikSupportSessionJson has the same
 * Java type there, so values can be copied across with plain getter and setter calls and no
 * conversion.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * A shorter session record than BraravikSupportSessionJson that adds team_id. All numbers are
 * primitive ints, so an absent key reads as 0. Both timestamps stay raw strings.
 */
public class BraravikTokenSupportSessionJson {

    @SerializedName("acquired_permission")
    private int acquiredPermission;
    @SerializedName("category")
    private int category;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("customer_issue")
    private String customerIssue;
    @SerializedName("customer_name")
    private String customerName;
    /**
     * If any int key here holds a JSON number with a fraction, or one beyond the int range, the
     * whole parse fails with a Gson syntax error.
     */
    @SerializedName("id")
    private int id;
    /**
     * The key here is "requesting_permission_id". BraravikUpdatePermissionParam.Data uses
     * "request_permission_id" instead.
     */
    @SerializedName("requesting_permission_id")
    private int requestingPermissionId;
    @SerializedName("team_id")
    private int teamId;
    /**
     * When the key is absent this stays null, so callers must check for null before reading it.
     */
    @SerializedName("unattended_until")
    private String unattendedUntil;

    public int getAcquiredPermission() {
        return acquiredPermission;
    }

    public int getCategory() {
        return category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCustomerIssue() {
        return customerIssue;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getId() {
        return id;
    }

    public int getRequestingPermissionId() {
        return requestingPermissionId;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getUnattendedUntil() {
        return unattendedUntil;
    }

    /**
     * Each setter stores its argument as given, with no range or null checks.
     */
    public void setAcquiredPermission(int acquiredPermission) {
        this.acquiredPermission = acquiredPermission;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomerIssue(String customerIssue) {
        this.customerIssue = customerIssue;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRequestingPermissionId(int requestingPermissionId) {
        this.requestingPermissionId = requestingPermissionId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setUnattendedUntil(String unattendedUntil) {
        this.unattendedUntil = unattendedUntil;
    }
}
