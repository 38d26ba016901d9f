package com.galsario.remote.wol;

import androidx.annotation.Nullable;
import androidx.annotation.m0_2;
import androidx.lifecycle.V_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.b0_2;

import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes wakeup progress as Resource values: loading first, then success with code 0 or an
 * error carrying the agent's code.
 */
public class WakeupViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");

    private final WakeupAgent agent;
    private final b0_2<Resource<Integer>> result;

    WakeupViewModel(WakeupAgent agent) {
        this.result = new b0_2<>();
        this.agent = agent;
    }

    public void stopWakeup() {
        agent.stop();
    }

    public WakeupViewModel setConfig(boolean bWol, boolean bWor) {
        agent.setConfig(bWol, bWor);
        return this;
    }

    @m0_2
    public V_2<Resource<Integer>> wakeup(@Nullable ServerInfo server) {
        result.r(Resource.loading(0));
        agent.wakeup(server, new Wakeup.WakeupCallback() {
            @Override
            public void onError(int retCode, @Nullable String msg) {
                result.o(Resource.error(msg, retCode));
            }

            @Override
            public void onSuccess(@Nullable String msg) {
                result.o(Resource.successWithMessage(msg,0));
            }
        }, false);
        return result;
    }
}
