/*
 * Holds one support session as Gson maps it from JSON. Each annotated field takes the value of the
 * key named in its @SerializedName, and the one unannotated field, comment, takes whatever key the
 * Gson instance's naming policy gives it, which by default is its own name. Gson reads and writes
 * the fields directly, so the getters and setters serve other code and play no part in the
 * mapping. Numbers and the flag are primitives, so a missing key leaves 0 or false, while strings
 * and the questionnaire list stay null.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every accessor pair copies one field with no checks, so any value, including null or a negative
 * id, passes through a setter unchanged.
 */
public class BraravikSupportSessionJson {

    /**
     * acquired_permission and requesting_permission_id are plain ints that nothing here splits or
     * interprets. A JSON value outside the int range makes Gson fail the whole parse rather than
     * truncate it.
     */
    @SerializedName("acquired_permission")
    private int acquiredPermission;
    @SerializedName("assigned_at")
    private String assignedAt;
    @SerializedName("assignee_email")
    private String assigneeEmail;
    @SerializedName("assignee_id")
    private int assigneeId;
    /**
     * The two assistants are fixed slots, each a group of email, id and mode under the
     * assistant_1_ or assistant_2_ keys. Gson silently drops keys that no field names, so any
     * further assistant in the JSON would be lost.
     */
    @SerializedName("assistant_1_email")
    private String assistant1Email;
    @SerializedName("assistant_1_id")
    private int assistant1Id;
    @SerializedName("assistant_1_mode")
    private int assistant1Mode;
    @SerializedName("assistant_2_email")
    private String assistant2Email;
    @SerializedName("assistant_2_id")
    private int assistant2Id;
    @SerializedName("assistant_2_mode")
    private int assistant2Mode;
    /**
     * Every _at, _since and _until field is kept as the raw string the server sent. Ordering them
     * or measuring an age needs the caller to parse them first.
     */
    @SerializedName("associated_at")
    private String associatedAt;
    @SerializedName("card_name")
    private String cardName;
    @SerializedName("category")
    private int category;
    @SerializedName("channel_id")
    private int channelId;
    @SerializedName("code")
    private String code;
    @SerializedName("connected_since")
    private String connectedSince;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("customer_issue")
    private String customerIssue;
    @SerializedName("customer_name")
    private String customerName;
    @SerializedName("expires_at")
    private String expiresAt;
    /**
     * id is an int while unsolved_events is a long, so an id above 2147483647 fails the parse even
     * though a count of that size would load.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("kind")
    private String kind;
    @SerializedName("name")
    private String name;
    @SerializedName("offline_since")
    private String offlineSince;
    @SerializedName("online_since")
    private String onlineSince;
    /**
     * os_logon_now is a primitive boolean, so an absent key, a JSON null and an explicit false all
     * read as false and cannot be told apart.
     */
    @SerializedName("os_logon_now")
    private boolean osLogonNow;
    @SerializedName("priority")
    private int priority;
    /**
     * The JSON key is the singular questionnaire, although the field and getter are plural. Each
     * element is mapped through BraravikServiceDeskQuestionNaireJson.
     */
    @SerializedName("questionnaire")
    private List<BraravikServiceDeskQuestionNaireJson> questionnaires;
    @SerializedName("requesting_permission_id")
    private int requestingPermissionId;
    @SerializedName("server_id")
    private int serverId;
    @SerializedName("server_name")
    private String serverName;
    @SerializedName("server_os")
    private int serverOs;
    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("status")
    private String status;
    @SerializedName("status_since")
    private String statusSince;
    @SerializedName("support_portal_link")
    private String supportPortalLink;
    @SerializedName("unattended_until")
    private String unattendedUntil;
    /**
     * This is the only long in the class; every other count and id is an int.
     */
    @SerializedName("unsolved_events")
    private long unsolvedEvents;
    @SerializedName("updated_at")
    private String updatedAt;
    private String comment;

    public int getAcquiredPermission() {
        return acquiredPermission;
    }

    public String getAssignedAt() {
        return assignedAt;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public int getAssigneeId() {
        return assigneeId;
    }

    public String getAssistant1Email() {
        return assistant1Email;
    }

    public int getAssistant1Id() {
        return assistant1Id;
    }

    public int getAssistant1Mode() {
        return assistant1Mode;
    }

    public String getAssistant2Email() {
        return assistant2Email;
    }

    public int getAssistant2Id() {
        return assistant2Id;
    }

    public int getAssistant2Mode() {
        return assistant2Mode;
    }

    public String getAssociatedAt() {
        return associatedAt;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCategory() {
        return category;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getCode() {
        return code;
    }

    public String getConnectedSince() {
        return connectedSince;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCustomerIssue() {
        return customerIssue;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getOfflineSince() {
        return offlineSince;
    }

    public String getOnlineSince() {
        return onlineSince;
    }

    /**
     * The getter is named for a boolean, but Gson ignores accessor names, so renaming it has no
     * effect on the JSON.
     */
    public boolean isOsLogonNow() {
        return osLogonNow;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes elements
     * changes this session's questionnaires. The result is null when the key was missing or JSON
     * null.
     */
    public List<BraravikServiceDeskQuestionNaireJson> getQuestionnaires() {
        return questionnaires;
    }

    public int getRequestingPermissionId() {
        return requestingPermissionId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getServerOs() {
        return serverOs;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusSince() {
        return statusSince;
    }

    public String getSupportPortalLink() {
        return supportPortalLink;
    }

    public String getUnattendedUntil() {
        return unattendedUntil;
    }

    public long getUnsolvedEvents() {
        return unsolvedEvents;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getComment() {
        return comment;
    }

    /**
     * There is a setter for every field except questionnaires, so a session built in code keeps a
     * null list unless Gson produced it. Each setter stores its argument exactly as given.
     */
    public void setAcquiredPermission(int acquiredPermission) {
        this.acquiredPermission = acquiredPermission;
    }

    public void setAssignedAt(String assignedAt) {
        this.assignedAt = assignedAt;
    }

    public void setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
    }

    public void setAssigneeId(int assigneeId) {
        this.assigneeId = assigneeId;
    }

    public void setAssistant1Email(String assistant1Email) {
        this.assistant1Email = assistant1Email;
    }

    public void setAssistant1Id(int assistant1Id) {
        this.assistant1Id = assistant1Id;
    }

    public void setAssistant1Mode(int assistant1Mode) {
        this.assistant1Mode = assistant1Mode;
    }

    public void setAssistant2Email(String assistant2Email) {
        this.assistant2Email = assistant2Email;
    }

    public void setAssistant2Id(int assistant2Id) {
        this.assistant2Id = assistant2Id;
    }

    public void setAssistant2Mode(int assistant2Mode) {
        this.assistant2Mode = assistant2Mode;
    }

    public void setAssociatedAt(String associatedAt) {
        this.associatedAt = associatedAt;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConnectedSince(String connectedSince) {
        this.connectedSince = connectedSince;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCustomerIssue(String customerIssue) {
        this.customerIssue = customerIssue;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfflineSince(String offlineSince) {
        this.offlineSince = offlineSince;
    }

    public void setOnlineSince(String onlineSince) {
        this.onlineSince = onlineSince;
    }

    public void setOsLogonNow(boolean osLogonNow) {
        this.osLogonNow = osLogonNow;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRequestingPermissionId(int requestingPermissionId) {
        this.requestingPermissionId = requestingPermissionId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerOs(int serverOs) {
        this.serverOs = serverOs;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusSince(String statusSince) {
        this.statusSince = statusSince;
    }

    public void setSupportPortalLink(String supportPortalLink) {
        this.supportPortalLink = supportPortalLink;
    }

    public void setUnattendedUntil(String unattendedUntil) {
        this.unattendedUntil = unattendedUntil;
    }

    public void setUnsolvedEvents(long unsolvedEvents) {
        this.unsolvedEvents = unsolvedEvents;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
