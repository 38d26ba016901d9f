/*
 * Runs a NotifiesTask after a delay on a handler bound to the given looper, and turns the task's
 * final outcome into a NotifyMessage for the registered ResultListener. start posts a runnable
 * that builds the task from the provider and the version string. The task's completion callback
 * then dispatches either the notifies payload or a mapped task result. The task field and the
 * pending runnables are the shared state that cancel clears.
 */
package com.galsario.remote.service;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.galsario.braravik.task.NotifiesTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.service.message.NotifyMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelayedTaskController implements TaskScheduler {
    private static final Logger logger = LoggerFactory.getLogger("ST-MC");

    private NotifiesTask task;
    private Handler handler;

    private Runnable startRunnable;

    private ResultListener listener;

    public DelayedTaskController(Looper controlLooper) {
        this.handler = new Handler(controlLooper);
    }

    private void dispatchResult(NotifyMessage msg) {
        // Read into a local once, so a setListener(null) between the null check and the call
        // cannot make the call fail.
        ResultListener listener = this.listener;
        if (listener != null) listener.onResult(msg);
    }

    @Override
    public void cancel() {
        logger.trace("");
        // Drops every start that has not fired yet; a task that is already running is cancelled below
        // instead.
        handler.removeCallbacksAndMessages(null);
        RequestTask task = this.task;
        if (task != null) task.cancel();
    }

    @Override
    public void start(
            final int delaySeconds,
            @NonNull final BraravikProvider braravikProvider,
            final VersionInfo versionInfo) {
        logger.trace("delay{}, version:{}", delaySeconds, versionInfo == null ? null : versionInfo.getVersion());

        // Each start replaces startRunnable; cancel removes every scheduled start that has not
        // fired yet.
        startRunnable = () -> {
            // Overwrites the previous task, so cancel reaches only the task made by the most
            // recent start that has fired.
            task = new NotifiesTask(braravikProvider.get(), versionInfo == null ? "" : versionInfo.getVersion());
            task.startWithListener((t, result, done) -> {
                if (done) {
                    // result 2 carries the notifies payload, any other result is reported as is
                    if (result != 2) {
                        dispatchResult(NotifyMessage.fromTaskResult(result, t.getState()));
                        return;
                    }
                    dispatchResult(NotifyMessage.fromNotifies(((NotifiesTask) t).getNotifies()));
                }
            });
        };

        // Multiplying by 1000L does the math in long: a delay of 3 becomes 3000 ms, and a large
        // seconds value cannot wrap around as an int would.
        handler.postDelayed(startRunnable, delaySeconds * 1000L);
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
