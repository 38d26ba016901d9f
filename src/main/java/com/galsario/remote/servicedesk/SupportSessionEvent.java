/*
 * Gson-serialized record of one event in a support session, stamped with a UTC time when it is
 * built. The first constructor gives event id 90001 with an info text, and leaves object id and
 * display name empty. The second gives 80001 with an object id and display name, and leaves info
 * empty.
 */
package com.galsario.remote.servicedesk;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SupportSessionEvent {
    @SerializedName("support_session_id")
    private final int supportSessionId;

    @SerializedName("time")
    private final String time;

    @SerializedName("event_id")
    private int eventId = 90001;

    @SerializedName("subject")
    private final String subject;

    @SerializedName("info")
    private final String info;

    @SerializedName("object_1")
    private final String objectId;

    @SerializedName("subject_display_name")
    private final String subjectDisplayName;

    public SupportSessionEvent(int id, String subject, String info) {
        // The time is written as UTC in the yyyy-MM-dd HH:mm:ss.SSS pattern. The formatter is
        // local, so no SimpleDateFormat instance is shared between threads.
        DateFormat formatter =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.time = formatter.format(new Date());

        this.supportSessionId = id;
        this.subject = subject;
        this.info = info;

        this.objectId = "";
        this.subjectDisplayName = "";
    }

    public SupportSessionEvent(int id, String subject, String objectId, String displayName) {
        DateFormat formatter =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.time = formatter.format(new Date());

        this.supportSessionId = id;
        this.subject = subject;
        this.info = "";

        this.objectId = objectId;
        this.subjectDisplayName = displayName;
        this.eventId = 80001;
    }
}
