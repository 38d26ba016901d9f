/*
 * Groups a channel list with two single channels read from the home and private keys, all parsed
 * as the same channel type.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikChannelListJson {
    private List<BraravikChannelJson> channels;
    @SerializedName("home")
    private BraravikChannelJson home;
    /**
     * private is a Java keyword, so the key is bound to a field named privateData.
     */
    @SerializedName("private")
    private BraravikChannelJson privateData;

    public List<BraravikChannelJson> getChannels() {
        return channels;
    }

    public BraravikChannelJson getHome() {
        return home;
    }

    public BraravikChannelJson getPrivateData() {
        return privateData;
    }

    public void setChannels(List<BraravikChannelJson> channels) {
        this.channels = channels;
    }

    public void setHome(BraravikChannelJson home) {
        this.home = home;
    }

    public void setPrivateData(BraravikChannelJson privateData) {
        this.privateData = privateData;
    }
}
