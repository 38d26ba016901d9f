/*
 * Holds one session log line: an event id, the log text, a log id and a time, bound by Gson.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * Used for a single log entry and also as the element type of
 * BraravikSSLogListJson.supportSessionLog.
 */
public class BraravikSSInsertLogJson {
    /**
     * This is a long, so event ids above the int range are read without overflow.
     */
    @SerializedName("event_id")
    private long eventId;

    private String log;

    /**
     * This is a String, unlike the int support session ids in the sibling classes.
     */
    @SerializedName("support_session_log_id")
    private String supportSessionLogId;

    /**
     * The time is kept as a raw string, and nothing here parses it.
     */
    private String time;

    public long getEventId() {
        return this.eventId;
    }

    public String getLog() {
        return this.log;
    }

    public String getSupportSessionLogId() {
        return this.supportSessionLogId;
    }

    public String getTime() {
        return this.time;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setSupportSessionLogId(String supportSessionLogId) {
        this.supportSessionLogId = supportSessionLogId;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
