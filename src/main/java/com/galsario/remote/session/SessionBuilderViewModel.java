package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.session.builder.SessionDesktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionBuilderViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    private final MutableLiveData<SessionDesktop> builderLiveData = new MutableLiveData<>();

    /**
     * Null is ignored; the builder is posted only when it is not the very instance the LiveData
     * already holds.
     */
    public void setSessionBuilder(@Nullable SessionDesktop sessionBuilder) {
        if (sessionBuilder != null && builderLiveData.getValue() != sessionBuilder) {
            builderLiveData.postValue(sessionBuilder);
        }
    }

    public MutableLiveData<SessionDesktop> getSessionBuilderLiveData() {
        return builderLiveData;
    }
}
