/*
 * Describes a batch of alerts for one device: a list of Alert records, the device's dev_uuid and
 * the unsolved_ex count, each bound to its key by @SerializedName. Setters on both the outer class
 * and Alert let code assemble an instance to serialize, as well as read one that Gson built.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSystemAlertParamJson {
    @SerializedName("alert")
    private List<Alert> alerts;
    @SerializedName("dev_uuid")
    private String devUUID;
    /**
     * unsolvedEx is a primitive int, so leaving it unset reads or sends as 0. Alert.count is an
     * Integer and stays null in the same case.
     */
    @SerializedName("unsolved_ex")
    private int unsolvedEx;

    public static final class Alert {
        @SerializedName("alert_id")
        private String alertId;
        @SerializedName("count")
        private Integer count;
        @SerializedName("desc")
        private String desc;
        @SerializedName("id")
        private String id;
        /**
         * ok_timestamp and timestamp are carried as raw strings; nothing here checks their format
         * or that one comes after the other.
         */
        @SerializedName("ok_timestamp")
        private String okTimestamp;
        @SerializedName("timestamp")
        private String timestamp;

        public String getAlertId() {
            return alertId;
        }

        public Integer getCount() {
            return count;
        }

        public String getDesc() {
            return desc;
        }

        public String getId() {
            return id;
        }

        public String getOkTimestamp() {
            return okTimestamp;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setAlertId(String alertId) {
            this.alertId = alertId;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOkTimestamp(String okTimestamp) {
            this.okTimestamp = okTimestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object and
     * in any later serialization.
     */
    public List<Alert> getAlerts() {
        return alerts;
    }

    public String getDevUUID() {
        return devUUID;
    }

    public int getUnsolvedEx() {
        return unsolvedEx;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    public void setDevUUID(String devUUID) {
        this.devUUID = devUUID;
    }

    public void setUnsolvedEx(int unsolvedEx) {
        this.unsolvedEx = unsolvedEx;
    }
}
