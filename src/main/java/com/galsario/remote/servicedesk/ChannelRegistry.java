/*
 * Keeps the app's in-memory lists of service desk channels and support sessions. Lookups by
 * channel id scan the channel list in order and use the first match. Each lookup has its own
 * fallback when no channel matches: null, an empty string, a new empty PermissionSet2, or 0. clear
 * empties both lists together.
 */
package com.galsario.remote.servicedesk;

import java.util.ArrayList;
import java.util.List;

public class ChannelRegistry {
    /**
     * Both lists are public and mutable, so other code can add or remove entries directly without
     * going through addChannel's null check.
     */
    public final List<ServiceDeskChannel> channels = new ArrayList();
    public final List<SupportSession> sessions = new ArrayList();

    @androidx.annotation.UiThread
    public void addChannel(ServiceDeskChannel channel) {
        // Null channels are dropped here, which lets the lookups below call getChannelId on each
        // entry without a null check.
        if (null != channel)
            this.channels.add(channel);
    }

    @androidx.annotation.UiThread
    public void addSession(SupportSession item) {
        this.sessions.add(item);
    }

    public void clear() {
        this.channels.clear();
        this.sessions.clear();
    }


    public ServiceDeskChannel findChannel(int iChannelId) {
        for (ServiceDeskChannel channel : channels) {
            if (channel.getChannelId() == iChannelId) return channel;
        }
        return null;
    }

    public String getChannelName(int iChannelId) {

        for (ServiceDeskChannel channel : channels) {
            if (channel.getChannelId() == iChannelId) return channel.getName();
        }
        return "";
    }

    public PermissionSet2 getChannelPermission(int iChannelId) {
        PermissionSet2 channelPermission = null;
        for (ServiceDeskChannel channel : channels) {
            if (channel.getChannelId() == iChannelId) {
                channelPermission = channel.getPermission();
                break;
            }
        }
        // A fresh PermissionSet2 is returned both when no channel matches and when the match has
        // no permission, so callers never receive null.
        if (channelPermission == null) return new PermissionSet2();
        else return channelPermission;
    }

    public int getChannelAssigneeId(int iChannelId) {
        for (ServiceDeskChannel channel : channels) {
            if (channel.getChannelId() == iChannelId) return channel.getStatus();
        }
        return 0;
    }
}
