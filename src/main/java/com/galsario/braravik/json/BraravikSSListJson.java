/*
 * Holds a channel list and a support session list from one response, both bound by Gson.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSSListJson {

    /**
     * This field has no annotation, so Gson reads the key "channels" from the field name. It is
     * null when the key is missing.
     */
    private List<BraravikChannelJson> channels;
    @SerializedName("support_sessions")
    private List<BraravikSupportSessionJson> supportSessions;

    public List<BraravikChannelJson> getChannels() {
        return this.channels;
    }

    public List<BraravikSupportSessionJson> getSupportSessions() {
        return this.supportSessions;
    }

    public void setChannels(List<BraravikChannelJson> channels) {
        this.channels = channels;
    }

    public void setSupportSessions(List<BraravikSupportSessionJson> supportSessions) {
        this.supportSessions = supportSessions;
    }
}
