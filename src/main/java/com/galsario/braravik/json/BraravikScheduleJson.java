package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikScheduleJson {
    /**
     * action_id is a String here, unlike the int actionId in BraravikSSLogParamJson. notification
     * and setting use their field names as keys.
     */
    @SerializedName("action_id")
    private String actionId;

    private String notification;

    private String setting;

    public String getActionId() {
        return this.actionId;
    }

    public String getNotification() {
        return this.notification;
    }

    public String getSetting() {
        return this.setting;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }
}
