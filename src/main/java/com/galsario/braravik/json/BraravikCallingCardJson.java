package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * A service-desk calling card.
 */
public class BraravikCallingCardJson {
    private int id;
    private String name;
    @SerializedName("application_name")
    private String applicationName;
    private int status;
    @SerializedName("default_assignee_id")
    private int defaultAssigneeId;
    @SerializedName("default_assignee")
    private String defaultAssignee;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("support_portal_link")
    private String supportPortalLink;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public int getStatus() {
        return status;
    }

    public int getDefaultAssigneeId() {
        return defaultAssigneeId;
    }

    public String getDefaultAssignee() {
        return defaultAssignee;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSupportPortalLink() {
        return supportPortalLink;
    }
}
