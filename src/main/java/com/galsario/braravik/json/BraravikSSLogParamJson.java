/*
 * Holds the parameters for a session log request and can turn them into a JSON string.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.GsonHolder;

public class BraravikSSLogParamJson {
    @SerializedName("action_id")
    public int actionId;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("session_id")
    public int sessionId;

    @SerializedName("src_dev_uuid")
    public String srcDevUuid;

    @SerializedName("src_user")
    public String srcUser;

    public String toJsonString() {
      return  GsonHolder.getGson().toJson(this);
    }
}
