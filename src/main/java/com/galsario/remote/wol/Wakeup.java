package com.galsario.remote.wol;

import androidx.annotation.Nullable;

/**
 * One way of waking a computer: over the LAN or through the web service.
 */
public interface Wakeup {
    interface WakeupCallback {
        void onError(int retCode, @Nullable String msg);

        void onSuccess(@Nullable String msg);
    }

    void start(@Nullable WakeupCallback callback);

    void stop();
}
