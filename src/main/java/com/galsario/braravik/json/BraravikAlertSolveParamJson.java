/*
 * Carries a device id plus a list of bk2normal entries, each with an alert id, an alert log id, a
 * result and a timestamp, in the shape Gson writes or reads under those snake_case keys.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikAlertSolveParamJson {
    @SerializedName("bk2normal")
    private List<Bk2normalDTO> bk2normal;
    @SerializedName("dev_uuid")
    private String devUuid;

    public List<Bk2normalDTO> getBk2normal() {
        return bk2normal;
    }

    public String getDevUuid() {
        return devUuid;
    }

    /**
     * Stores the list reference as given, without copying.
     */
    public void setBk2normal(List<Bk2normalDTO> bk2normal) {
        this.bk2normal = bk2normal;
    }

    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    public static class Bk2normalDTO {
        @SerializedName("alert_id")
        private String alertId;
        @SerializedName("alert_log_id")
        private String alertLogId;
        /**
         * Boxed, so a missing result stays null instead of reading as 0.
         */
        @SerializedName("result")
        private Integer result;
        /**
         * Kept as the raw string; no date parsing or format check happens here.
         */
        @SerializedName("timestamp")
        private String timestamp;

        public String getAlertId() {
            return alertId;
        }

        public String getAlertLogId() {
            return alertLogId;
        }

        public Integer getResult() {
            return result;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setAlertId(String alertId) {
            this.alertId = alertId;
        }

        public void setAlertLogId(String alertLogId) {
            this.alertLogId = alertLogId;
        }

        public void setResult(Integer result) {
            this.result = result;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
