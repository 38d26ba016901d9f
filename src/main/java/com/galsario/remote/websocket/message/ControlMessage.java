/*
 * Gson target for the "commands" object of a server message; each field stays null when its key is
 * missing from the JSON. The JsonElement fields keep their subtree as raw JSON, and the three
 * Boolean flags are read through getters that turn a missing key into false.
 */
package com.galsario.remote.websocket.message;

import com.google.gson.JsonElement;

/*
	"commands": {
		"update_channel": {...},
		"update_support_session":  {...}
		"update_notification": number_of_unread_messages，
		"force_logoff": false
		"ping_pong": 1562227304
	},
*/
public class ControlMessage {
    /**
     * Boxed types keep an absent key distinguishable from zero or false.
     */
    @com.google.gson.annotations.SerializedName("ping_pong")
    private Long pingPong;

    @com.google.gson.annotations.SerializedName("update_channel")
    private JsonElement updateChannel;

    @com.google.gson.annotations.SerializedName("update_support_session")
    private JsonElement updateSupportSession;

    /**
     * Present in the fields but not in the sample above; kept as raw JSON like update_channel.
     */
    @com.google.gson.annotations.SerializedName("update_support_session_log")
    private JsonElement updateSupportSessionLog;

    @com.google.gson.annotations.SerializedName("update_notification")
    private Integer updateNotification;

    @com.google.gson.annotations.SerializedName("force_logoff")
    private Boolean forceLogoff;

    @com.google.gson.annotations.SerializedName("update_policy")
    private Boolean updatePolicy;

    @com.google.gson.annotations.SerializedName("upload_log")
    private Boolean uploadLog;

    public Long getPingPong() {
        return pingPong;
    }

    public JsonElement getUpdateChannel() {
        return updateChannel;
    }

    public Integer getUpdateNotification() {
        return updateNotification;
    }

    public JsonElement getUpdateSupportSession() {
        return updateSupportSession;
    }

    public JsonElement getUpdateSupportSessionLog() {
        return updateSupportSessionLog;
    }

    /**
     * Maps a missing key to false, so callers never unbox null.
     */
    public boolean isForceLogoff() {
        return null != forceLogoff ? forceLogoff : false;
    }

    public boolean isUpdatePolicy() {
        return null != updatePolicy ? updatePolicy : false;
    }

    public boolean isUploadLog() {
        return null != uploadLog ? uploadLog : false;
    }
}
