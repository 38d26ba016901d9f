package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikReportInventory {

    private String date;

    private boolean rescan;

    /**
     * The key upload_url binds to updloadUrl. When absent, rescan reads false and date reads null.
     */
    @SerializedName("upload_url")
    private String updloadUrl;

    public String getDate() {
        return date;
    }

    public String getUpdloadUrl() {
        return updloadUrl;
    }

    public boolean isRescan() {
        return rescan;
    }
}
