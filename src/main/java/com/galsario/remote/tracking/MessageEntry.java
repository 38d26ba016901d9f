/*
 * Holds a type 12 tracking record about a message and renders it as comma-separated key=value
 * pairs, with the parent's output at the end. Values arrive through chained setters that return
 * the same instance. validate runs the parent check, then requires the four boxed fields and
 * throws IllegalArgumentException for the first one that is null. The primitive fields are never
 * checked and stay 0 when not set.
 */
package com.galsario.remote.tracking;

/**
 * Define the message action including the action type.
 */
public class MessageEntry extends SessionTrackingEntry {
    private final int type = 12;    // t
    /**
     * There is no setter for this field, so every record carries le as 1.
     */
    private final int logEnabled = 1;     // le, set 1 as default value
    private String userId;          // uid
    private Integer messageId;      // mid
    /**
     * These int fields start at 0 and are written even when never set, since validate does not
     * look at them.
     */
    private int pageCount;          // pg
    private int messageKind;        // mk
    private Integer messageType;    // mt
    private int platform;           // pl
    private Integer retrievedTime;  // rt
    private int readFlag;           // rf
    private int clientFlag;         // cf

    public MessageEntry() {
        super(false);
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Parent validation runs before the message fields, so a failure there is thrown before
        // any message value is examined.
        super.validate();
        if (userId == null) {
            throw new IllegalArgumentException("MessageEntry missing the user id");
        }
        if (messageId == null) {
            throw new IllegalArgumentException("MessageEntry missing the message id");
        }
        if (messageType == null) {
            throw new IllegalArgumentException("MessageEntry missing the message type");
        }
        if (retrievedTime == null) {
            throw new IllegalArgumentException("MessageEntry missing the retrieved time");
        }

        return true;
    }

    public MessageEntry setClientFlag(boolean clientFlag) {
        // The boolean becomes 1 for true and 0 for false, so cf is always 0 or 1; readFlag, by
        // contrast, takes a raw int.
        this.clientFlag = clientFlag ? 1 : 0;
        return this;
    }

    public MessageEntry setMessageId(Integer messageId) {
        this.messageId = messageId;
        return this;
    }

    public MessageEntry setMessageType(Integer messageType) {
        this.messageType = messageType;
        return this;
    }

    public MessageEntry setMessageKind(int messageKind) {
        this.messageKind = messageKind;
        return this;
    }

    public MessageEntry setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    public MessageEntry setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public MessageEntry setReadFlag(int readFlag) {
        // Any int is stored as given; no 0/1 range is enforced for the read flag.
        this.readFlag = readFlag;
        return this;
    }

    public MessageEntry setRetrievedTime(Integer retrievedTime) {
        this.retrievedTime = retrievedTime;
        return this;
    }

    public MessageEntry setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        String headerString = super.toString();

        // Keys come out in this order, with le between mt and pl, and the parent text follows cf
        // with no comma added here.
        stringBuilder
                .append("t=").append(TrackingUtils.valueToParam(type)).append(",")
                .append("uid=").append(TrackingUtils.valueToParam(userId)).append(",")
                .append("mid=").append(TrackingUtils.valueToParam(messageId)).append(",")
                .append("pg=").append(TrackingUtils.valueToParam(pageCount)).append(",")
                .append("mk=").append(TrackingUtils.valueToParam(messageKind)).append(",")
                .append("mt=").append(TrackingUtils.valueToParam(messageType)).append(",")
                .append("le=").append(TrackingUtils.valueToParam(logEnabled)).append(",")
                .append("pl=").append(TrackingUtils.valueToParam(platform)).append(",")
                .append("rt=").append(TrackingUtils.valueToParam(retrievedTime)).append(",")
                .append("rf=").append(TrackingUtils.valueToParam(readFlag)).append(",")
                .append("cf=").append(TrackingUtils.valueToParam(clientFlag))
                .append(headerString);

        return stringBuilder.
                toString();
    }
}
