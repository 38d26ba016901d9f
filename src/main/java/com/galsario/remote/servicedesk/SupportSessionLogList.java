/*
 * Gson wrapper that serializes added SupportSessionEvent objects, in insertion order, as the
 * support_session_logs array.
 */
package com.galsario.remote.servicedesk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SupportSessionLogList {
    @SerializedName("support_session_logs")
    private final List<SupportSessionEvent> logs = new ArrayList<>();

    public void addLog(SupportSessionEvent event) {
        logs.add(event);
    }
}
