/*
 * Holds the chosen session connect option and a link string for observers, exposing them only as
 * read-only LiveData. The setters use postValue, so they can be called from any thread and may
 * pass null.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.SosConnectOption;

public class SessionOptionViewModel extends ViewModel {

    private final MutableLiveData<SosConnectOption> optionData = new MutableLiveData<>();
    private final MutableLiveData<String> linkData = new MutableLiveData<>();

    public LiveData<SosConnectOption> getOptionData() {
        return optionData;
    }

    public LiveData<String> getLinkData() {
        return linkData;
    }

    public void setOption(@Nullable SosConnectOption options) {
        optionData.postValue(options);
    }

    public void setLink(@Nullable String link) {
        linkData.postValue(link);
    }
}
