/*
 * Wraps an optional task listener. A completed task's code and result summary become the command
 * center's status, and then the call is forwarded; tasks that did not complete are neither
 * recorded nor forwarded.
 */
package com.galsario.remote.braravik;

import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TaskResult;

public class BraravikTaskListener implements RequestTask.TaskListener {

    private final RequestTask.TaskListener delegate;

    private final BraravikCommandCenter commandCenter;

    public BraravikTaskListener() {
        this(null);
    }

    public BraravikTaskListener(RequestTask.TaskListener listener) {
        this.delegate = listener;
        this.commandCenter = BraravikCommandCenter.getInstance();
    }

    @Override
    public void onFinished(RequestTask task, int code, boolean completed) {
        if (!completed) {
            return;
        }

        // The message stays empty when the task has no state.
        String message = "";
        TaskResult result = task.getState();
        if (null != result) {
            message = result.summarize();
        }
        commandCenter.setStatus(code, message);

        if (delegate != null) {
            delegate.onFinished(task, code, true);
        }
    }

}
