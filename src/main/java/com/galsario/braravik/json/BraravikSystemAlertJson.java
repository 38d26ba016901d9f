/*
 * Maps a JSON object whose alert_log_id key holds an array of records, each with its own
 * alert_log_id and id strings. Only Gson fills it, and the list stays null when the key is absent.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSystemAlertJson {
    @SerializedName("alert_log_id")
    private List<AlertLogID> ids;

    public static final class AlertLogID {
        @SerializedName("alert_log_id")
        private String alertLogID;
        @SerializedName("id")
        private String id;

        public String getAlertLogID() {
            return alertLogID;
        }

        public String getId() {
            return id;
        }
    }

    public List<AlertLogID> getIds() {
        return ids;
    }
}
