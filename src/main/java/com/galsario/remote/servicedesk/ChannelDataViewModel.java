/*
 * Keeps the current team, channel and user selection for a screen, together with a LiveData for
 * the selected channel. As a ViewModel, these values outlive configuration changes.
 */
package com.galsario.remote.servicedesk;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class ChannelDataViewModel extends ViewModel {

    public final MutableLiveData<ServiceDeskChannel> channelLiveData = new MutableLiveData<>();
    private String channelId;
    private int teamId;
    private int selfId;

    public ChannelDataViewModel() {
    }

    public String getChannelId() {
        return channelId;
    }

    public int getSelfId() {
        return selfId;
    }

    public int getTeamId() {
        return teamId;
    }

    /**
     * Overwrites all three values at once and returns this, so the call can be chained onto the
     * expression that obtained the model.
     */
    public ChannelDataViewModel setSelection(int teamId, String channelId, int selfId) {
        this.teamId = teamId;
        this.channelId = channelId;
        this.selfId = selfId;
        return this;
    }
}
