/*
 * Holds a flat, Serializable snapshot of a calling card's fields. fromJson fills it once from the
 * Braravik JSON object, and the getters read it afterwards. isActive compares the stored status
 * with STATUS_ACTIVE, and isAssignee matches a caller's user id against the stored default
 * assignee id.
 */
package com.galsario.remote.servicedesk;

import com.galsario.braravik.json.BraravikCallingCardJson;

import java.io.Serializable;

/**
 * Serializable copy of the fields of a BraravikCallingCardJson.
 */
public class CallingCard implements Serializable {

    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;

    private int cardId;
    private String name;
    private String applicationName;
    private String supportPortalLink;
    private int status;
    private String createdAt;
    private String createdBy;
    private String defaultAssignee;
    private int defaultAssigneeId;

    public CallingCard() {
    }

    /**
     * Expects a non-null argument, because every field is read from it directly through one getter
     * call each.
     */
    public static CallingCard fromJson(BraravikCallingCardJson callingCard) {
        CallingCard card = new CallingCard();
        card.cardId = callingCard.getId();
        card.name = callingCard.getName();
        card.applicationName = callingCard.getApplicationName();
        card.status = callingCard.getStatus();

        card.defaultAssigneeId = callingCard.getDefaultAssigneeId();
        card.defaultAssignee = callingCard.getDefaultAssignee();
        card.createdBy = callingCard.getCreatedBy();
        card.createdAt = callingCard.getCreatedAt();
        card.supportPortalLink = callingCard.getSupportPortalLink();
        return card;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDefaultAssignee() {
        return defaultAssignee;
    }

    public int getDefaultAssigneeId() {
        return defaultAssigneeId;
    }

    public int getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getSupportPortalLink() {
        return supportPortalLink;
    }

    /**
     * Any status other than 1 reads as inactive, including STATUS_INACTIVE and values this class
     * does not define.
     */
    public boolean isActive() {
        return status == STATUS_ACTIVE;
    }

    /**
     * This is plain int equality against the id copied in fromJson. A card built with the no-arg
     * constructor holds 0, so selfId 0 matches it.
     */
    public boolean isAssignee(int selfId) {
        return selfId == defaultAssigneeId;
    }
}
