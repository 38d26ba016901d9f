/*
 * Wraps the single backend_info object from JSON, read and replaced through its one getter and
 * setter; it is null when the key is absent.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikPolicyCmdJson {

    @SerializedName("backend_info")
    private BraravikBackendInfoJson backendInfo;

    public BraravikBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(BraravikBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }
}
