package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikReportInventory {

    private String date;

    private boolean rescan;

    /**
     * The key upload_url binds to uploadUrl. When absent, rescan reads false and date reads null.
     */
    @SerializedName("upload_url")
    private String uploadUrl;

    public String getDate() {
        return date;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public boolean isRescan() {
        return rescan;
    }
}
