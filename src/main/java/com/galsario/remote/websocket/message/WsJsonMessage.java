/*
 * Gson target for a whole server message: the identity fields used by WsJsonDelegateImpl.verify,
 * the commands block, a text body and free-form data.
 */
package com.galsario.remote.websocket.message;

/*
 {
	"dev_uuid":"deviceID",
	"user":"account",
	"commands": {
		...
	},
	"messages": "..."
}
*/
public class WsJsonMessage {
    @com.google.gson.annotations.SerializedName("dev_uuid")
    private String devUuid;

    @com.google.gson.annotations.SerializedName("user")
    private String user;

    @com.google.gson.annotations.SerializedName("commands")
    private ControlMessage commands;

    @com.google.gson.annotations.SerializedName("messages")
    private String messages;

    /**
     * Declared as Object, so Gson fills it with its generic types, such as maps for objects, lists
     * for arrays and Double for numbers.
     */
    @com.google.gson.annotations.SerializedName("data")
    private Object data;

    public ControlMessage getCommands() {
        return commands;
    }

    public Object getData() {
        return data;
    }

    public String getDevUuid() {
        return devUuid;
    }

    public String getMessages() {
        return messages;
    }

    public String getUser() {
        return user;
    }


    /**
     * Access to the parts of a message through a replaceable json, implemented by
     * WsJsonDelegateImpl.
     */
    public interface WsJsonDelegate {
        String getMessages();

        void setJson(WsJsonMessage json);

        Object getData();

        ControlMessage getCommands();
    }
}
