/*
 * Shares service-desk state between screens through four LiveData holders: an integer paired with
 * a calling card, the current channel, an integer paired with a channel name, and a calling card.
 * It also keeps a ChannelDataViewModel reference that the caller sets.
 */
package com.galsario.remote.servicedesk;

import android.util.Pair;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class ServiceDeskMainViewModel extends ViewModel {

    public final MutableLiveData<Pair<Integer, CallingCard>> pairedCardLiveData = new MutableLiveData<>();
    public final MutableLiveData<ServiceDeskChannel> channelLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<Integer, String>> channelNameLiveData = new MutableLiveData<>();
    public final MutableLiveData<CallingCard> cardLiveData = new MutableLiveData<>();

    private ChannelDataViewModel activityDataModel;

    public ChannelDataViewModel getActivityDataModel() {
        return activityDataModel;
    }

    public void setActivityDataModel(ChannelDataViewModel activityDataModel) {
        this.activityDataModel = activityDataModel;
    }
}
