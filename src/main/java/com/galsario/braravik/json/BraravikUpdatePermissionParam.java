/*
 * Builds JSON from two public string fields, which toJsonString writes under
 * request_permission_result and checksum. No outer field holds a Data, so Data's fields never
 * appear in that output.
 */
package com.galsario.braravik.json;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.GsonHolder;

public class BraravikUpdatePermissionParam {

    public static class Data {

        @SerializedName("request_permission_id")
        public int id;
        @SerializedName("granted_at")
        public String grantAt;
        @SerializedName("grant_permission")
        public long grantPermission;
        @SerializedName("grant_unattended_until")
        public String grantUntil;
        public int result;
    }

    @SerializedName("request_permission_result")
    public String base64RequestPermissionResult;

    @SerializedName("checksum")
    public String base64RSASha256Result;

    /**
     * Uses the shared Gson from GsonHolder, so null handling and formatting follow however that
     * instance is configured.
     */
    public String toJsonString() {
        Gson gson = GsonHolder.getGson();

        return gson.toJson(this);
    }

}
