/*
 * Reacts to streamer state changes by applying service options and, on the first started state
 * after autoConnectPending is set, runs one deferred connect on the UI thread: the pending app
 * link if there is one, otherwise the saved auto-connect device.
 */
package com.galsario.remote;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.galsario.remote.service.EmptyClientCallback;
import com.galsario.remote.service.ServiceOptionApplier;
import com.galsario.remote.service.StreamerStatus;

class MainActivityAutoConnectCallback extends EmptyClientCallback {
    final MainActivity mainActivity;

    MainActivityAutoConnectCallback(final MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    @WorkerThread
    public void onStateChanged(StreamerStatus status) {
        super.onStateChanged(status);
        if (status != null && status.isStarted()) {
            ServiceOptionApplier.apply(mainActivity.getApplicationContext(), mainActivity.sessionManager);

            mainActivity.logger.trace("mAutoConnectModeEnable:{}, mLaunchUri:{}", MainActivity.autoConnectPending, mainActivity.pendingAppLink);

            if (MainActivity.autoConnectPending) {
                // Cleared before dispatch so a later started notification does not connect again;
                // being static, the flag is shared by every MainActivity instance.
                MainActivity.autoConnectPending = false;
                // auto connect here
                if (mainActivity.pendingAppLink != null) {
                    mainActivity.runOnUiThread(() -> mainActivity.handleAppLink(mainActivity.pendingAppLink));
                } else {
                    // The flag is already cleared, so this return drops auto connect until
                    // something sets the flag again.
                    if (!mainActivity.appPreference.isAutoConnectEnabled() || TextUtils.isEmpty(mainActivity.tabPreference.getAutoConnectUuid())) {
                        return;
                    }

                    mainActivity.runOnUiThread(() -> mainActivity.connectByUuid(mainActivity.tabPreference.getAutoConnectUuid()));
                }
            }
        }
    }
}
