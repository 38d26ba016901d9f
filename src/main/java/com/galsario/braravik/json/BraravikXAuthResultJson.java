/*
 * Maps the xauth result, a session id paired with its issued token, from the xauth_session_id and
 * xauth_token keys.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikXAuthResultJson {
    @SerializedName("xauth_session_id")
    private String xSessionId;
    @SerializedName("xauth_token")
    private String xToken;

    public String getxSessionId() {
        return xSessionId;
    }

    public String getxToken() {
        return xToken;
    }
}
