package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * Flat session entry with primitive fields, so a missing category or id reads as 0.
 * BraravikSessionNodeJson has its own nested class with this same simple name.
 */
public class BraravikSessionJson {
    private int category;
    private int id;
    @SerializedName("srs_name")
    private String srsName;
    @SerializedName("start_time")
    private String startTime;

    public BraravikSessionJson() { }

    public int getCategory() {
        return category;
    }
    public int getId() {
        return id;
    }
    public String getSrsName() {
        return srsName;
    }
    public String getStartTime() {
        return startTime;
    }
}
