/*
 * Cloud-side contract that CloudService implements and that CloudServiceConnection receives
 * directly as its IBinder. start and stop bracket its lifetime, and relay lookups answer through
 * RelayCallback.
 */
package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.Resource;

import java.io.File;
import java.util.concurrent.FutureTask;

public interface CloudServiceApi {
    void stopSessionTask();

    void setUserId(String userId);

    void onStopping();

    void onStarted();

    void uploadLog(File file);

    void	setSessionListener(VersionInfo listener);

    void	setNotificationListener(MessageStore listener);

    void requestRelayInfo(long sessionId, RelayInfo info, RelayCallback callback);

    void setMessageListener(MessageCallback listener);

    void getNotification(int type);

    FutureTask<Resource<DevicePolicy>> requestPolicy(long uid);

    void releasePolicy();

    void onRelayStarted();

    void start();

    void stop();

    interface RelayCallback {
        /**
         * In CloudService, relayInfo is null whenever success is false.
         */
        void onRelayResult(boolean success, @Nullable RelayInfo relayInfo);
    }
}
