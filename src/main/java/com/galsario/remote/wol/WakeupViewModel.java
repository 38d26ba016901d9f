/*
 * Exposes a wakeup run to the UI as LiveData. wakeup sets a loading value, starts the agent
 * without waiting, and posts an error or success Resource when the agent's merged callback fires.
 * Configuration and stop go straight to the agent.
 */
package com.galsario.remote.wol;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");

    private final WakeupAgent agent;
    private final MutableLiveData<Resource<Integer>> result;

    WakeupViewModel(WakeupAgent agent) {
        this.result = new MutableLiveData<>();
        this.agent = agent;
    }

    public void stopWakeup() {
        agent.stop();
    }

    public WakeupViewModel setConfig(boolean bWol, boolean bWor) {
        agent.setConfig(bWol, bWor);
        return this;
    }

    @UiThread
    public LiveData<Resource<Integer>> wakeup(@Nullable ServerInfo server) {
        // setValue must run on the main thread, hence @UiThread; the callbacks below use postValue
        // because they may arrive on other threads.
        result.setValue(Resource.loading(0));
        // If the agent is already running it returns without calling back, so the value stays at
        // loading.
        agent.wakeup(server, new Wakeup.WakeupCallback() {
            @Override
            public void onError(int retCode, @Nullable String msg) {
                result.postValue(Resource.error(msg, retCode));
            }

            @Override
            public void onSuccess(@Nullable String msg) {
                result.postValue(Resource.successWithMessage(msg,0));
            }
        }, false);
        // The same LiveData instance is returned on every call.
        return result;
    }
}
