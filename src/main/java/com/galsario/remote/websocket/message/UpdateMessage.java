/*
 * Pairs an update kind with its raw JSON payload; the constants repeat the keys used by
 * ControlMessage's JsonElement fields.
 */
package com.galsario.remote.websocket.message;

import com.google.gson.JsonElement;

public class UpdateMessage {
    public static final String UPDATE_SUPPORT_SESSION = "update_support_session";
    public static final String UPDATE_CHANNEL = "update_channel";

    public static final String UPDATE_SUPPORT_SESSION_LOG = "update_support_session_log";

    /**
     * No check is made that type is one of the constants above.
     */
    public final String type;
    public final JsonElement payload;

    public UpdateMessage(String type, JsonElement payload) {
        this.type = type;
        this.payload = payload;
    }
}
