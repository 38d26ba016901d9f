/*
 * Pairs a schedule list with the string from schedule_md5; neither value is computed here or
 * checked against the other.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikPolicyScheduleJson {

    @SerializedName("schedule_md5")
    private String md5;

    /**
     * Keyed "schedule" by its field name under Gson's default naming; null if absent.
     */
    private List<BraravikScheduleJson> schedule;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<BraravikScheduleJson> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<BraravikScheduleJson> schedule) {
        this.schedule = schedule;
    }
}
