/*
 * Contract for starting a delayed notifies request, cancelling it, and receiving its outcome as a
 * NotifyMessage through a ResultListener.
 */
package com.galsario.remote.service;

import androidx.annotation.NonNull;

import com.galsario.remote.BraravikProvider;
import com.galsario.remote.service.message.NotifyMessage;

public interface TaskScheduler {

    void cancel();

    void start(int delaySeconds, @NonNull BraravikProvider braravikProvider, VersionInfo versionInfo);

    void setListener(ResultListener listener);

    interface ResultListener {
        void onResult(NotifyMessage message);
    }
}
