package com.galsario.remote.servicedesk;

import android.util.Pair;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.b0_2;

/**
 * Holds LiveData for the service desk main screen and a ChannelDataViewModel handed in by the
 * caller.
 */
public class ServiceDeskMainViewModel extends ViewModel {

    public final b0_2<Pair<Integer, CallingCard>> pairedCardLiveData = new b0_2<>();
    public final b0_2<ServiceDeskChannel> channelLiveData = new b0_2<>();
    public final b0_2<Pair<Integer, String>> channelNameLiveData = new b0_2<>();
    public final b0_2<CallingCard> cardLiveData = new b0_2<>();

    /**
     * Never created here; it stays null until setActivityDataModel is called.
     */
    private ChannelDataViewModel activityDataModel;

    public ChannelDataViewModel getActivityDataModel() {
        return activityDataModel;
    }

    public void setActivityDataModel(ChannelDataViewModel activityDataModel) {
        this.activityDataModel = activityDataModel;
    }
}
