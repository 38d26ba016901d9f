/*
 * Contract for an agent that either launches a log upload or watches an existing upload task, can
 * be cancelled, and hands a SendLogResult to a ResultCallback.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.utils.log.LogUploadTask;

public interface SendLogAgent {
    interface ResultCallback {
        void onResult(final SendLogResult result);
    }

    enum State {
        ST_UNINIT,
        ST_STARTED,
        ST_COMPLETED,
    }

    void start(final SendLogArgument args, final ResultCallback callback);

    void cancel();

    void observeTask(LogUploadTask task, final ResultCallback callback);
}
