/*
 * Holds a token reply: an access token, a session id and a time-to-live. It has only getters,
 * because Gson fills the fields by reflection.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikSSLogTokenJson {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("support_session_id")
    private int supportSessionId;
    /**
     * This is a long and is 0 when token_ttl is missing.
     */
    @SerializedName("token_ttl")
    private long tokenTtl;

    public String getAccessToken() {
        return this.accessToken;
    }

    public int getSupportSessionId() {
        return this.supportSessionId;
    }

    public long getTokenTtl() {
        return this.tokenTtl;
    }
}
