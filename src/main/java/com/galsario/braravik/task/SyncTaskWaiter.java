/*
 * Lets a thread block until a RequestTask reports completion. The constructor registers the waiter
 * as the task's listener, and await starts the task if needed and waits on the waiter's monitor.
 * onFinished or stop wake it through notifyAll. An optional second listener receives every
 * completion the waiter gets.
 */
package com.galsario.braravik.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTaskWaiter implements RequestTask.TaskListener {
    private final Logger log = LoggerFactory.getLogger("ST-Braravik");

    private final RequestTask task;
    private int resultCode;
    private boolean finished = false;

    private TaskState state = TaskState.NONE;
    private enum TaskState {
        NONE,
        STARTED,
        STOPPED
    }
    private RequestTask.TaskListener listener = null;

    public SyncTaskWaiter(RequestTask task) {
        this.task = task;
        this.task.setListener(this);
    }

    private boolean isFinished() {
        return finished || TaskState.STOPPED == state;
    }
    private final synchronized void setResult(int code, boolean finished) {
        this.resultCode = code;
        this.finished = finished;

        this.notifyAll();
    }
    private void setState(TaskState state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    @Override
    public void onFinished(RequestTask task, int code, boolean success) {
        // After stop, the incoming result is only logged and resultCode is not updated, so await
        // returns whatever value it already held.
        synchronized (this) {
            boolean canceled = TaskState.STOPPED == state;
            if (canceled) {
                if (code != 1) {
                    log.warn("Illegal resultCode:{}",code);
                }
                log.warn("ignore the resultCode:{}, due to task had already ",code);
            } else {
                setResult(code, success);
            }
        }
        // The forward to the second listener happens outside the synchronized block, so that
        // listener does not run while holding the waiter's lock. It is called even when the result
        // was ignored.
        RequestTask.TaskListener l = listener;
        if (l != null) {
            l.onFinished(this.task, code, success);
        }
    }

    public synchronized int await() throws InterruptedException {
        switch (state) {
            case NONE:
                start();
                break;
            case STARTED:
                log.info("Braravik sync task already started, waiting result");
                break;
            case STOPPED:
                log.info("Braravik sync task already stopped, skip waiting");
                break;
            default:
                log.info("Braravik sync task unknown state: {}, skip waiting", this.state);
                break;
        }

        // wait releases the monitor, which lets onFinished and stop enter. The loop rechecks
        // because a wakeup does not by itself mean the task finished, and an interrupt makes wait
        // throw InterruptedException.
        while (!isFinished() && !Thread.currentThread().isInterrupted()) {
            this.wait();
        }
        return resultCode;
    }

    public RequestTask getTask() {
        return this.task;
    }

    public void setListener(RequestTask.TaskListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (state == TaskState.STARTED) {
            log.info("Braravik sync task already started");
            return;
        }
        // These are reset before starting so that await cannot return a result from an earlier
        // run; starting again after stop is allowed.
        this.resultCode = 0;
        this.finished = false;

        this.task.start();
        this.setState(TaskState.STARTED);
    }

    public synchronized void stop() {
        this.task.cancel();
        this.setState(TaskState.STOPPED);

        this.notifyAll();
    }
}
