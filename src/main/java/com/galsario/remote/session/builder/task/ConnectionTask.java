/*
 * Base for one step of building a session connection. A subclass calls canStart to ask its
 * TaskListener for permission, then doStart to mark itself busy and stamp the start time, then
 * doStop with the outcome. doStop marks the task idle and records the result and duration. It then
 * runs the onPrepare and onConnectError hooks with data from the ConnectContext and finally tells
 * the listener. The idle flag makes repeated doStart or doStop calls no-ops until the other one
 * runs.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.utils.SessionCodes;
import com.galsario.remote.utils.ConnectionKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectionTask
{
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /* tag start time */
    private long startTime;
    /* tag stop time */
    private long stopTime;
    /* true while the task is not running */
    private boolean idle = true;
    /**
     * Stays 0 until the first effective doStop.
     */
    private long    connectDuration;
    private boolean connected;
    private final TaskListener listener;

    public ConnectionTask(TaskListener listener) {
        this.listener = listener;
    }

    public abstract void run();

    public abstract void execute(ConnectContext ctx);

    public void onFinished() {
    }

    public final long getConnectDuration() {
        return connectDuration;
    }

    /* hook for subclasses to handle a connection error */
    protected void onConnectError(@NonNull SessionInfoBuilder sessionInfo, @NonNull SessionBuilder.BuilderError state) {

    }

    public final boolean isConnected() {
        return connected;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getStopTime() {
        return stopTime;
    }

    public final boolean isIdle() {
        return idle;
    }

    private final void reportConnResult(@NonNull SessionInfoBuilder sessionInfo, @NonNull SessionBuilder.BuilderError state,
                                  @Nullable ServerBean server, @NonNull SessionConfig authBean, boolean silent) {
        if (state == null || SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == state) {
            logger.trace("ConnState skip tracking, no match error type:{}", state);
        }

        // set compressed flag before onPrepare
        sessionInfo.setCompressed(authBean.multiMonitor);
        // onPrepare runs for every outcome, but onConnectError runs only when silent is false and
        // the state is anything but ERROR_NONE. doStop passes ctx.isRunning() as silent, so errors
        // reach the hook only once the context reports it is no longer running.
        onPrepare(sessionInfo, server);
        if (!silent) {
            if (SessionBuilder.BuilderError.ERROR_NONE != state) {
                onConnectError(sessionInfo, state);
            }
        }
    }

    protected void onPrepare(@NonNull SessionInfoBuilder sessionInfo, @NonNull ServerBean serverBean) {

    }

    protected final boolean canStart() {
        // With no listener, a task is never allowed to start.
        if (listener != null) {
            return listener.isStartAllowed(this);
        }
        return false;
    }

    protected final void doStart(@NonNull ConnectContext ctx) {
        logger.trace("mIsIdle:{}", idle);
        // check current status is idle or not.
        if (!idle) {
            logger.warn("[{}] doStart skipped, has already started", getTaskName());
            return;
        }
        // tag current status to busy.
        setIdle(false);
        // save start time
        startTime = System.currentTimeMillis();
    }

    protected final void doStop(@NonNull ConnectContext ctx, boolean isConnected) {
        logger.trace("mIsIdle:{}", idle);
        // check current status is busy or not.
        if (idle) {
            logger.warn("[{}] doStop skipped, has already stopped", getTaskName());
            return;
        }
        // tag current status to idle.
        setIdle(true);
        // tag actual result
        setConnected(isConnected);
        // save stop time and caculate total duration
        stopTime = System.currentTimeMillis();
        // Duration is wall-clock milliseconds between the two stamps; for example, a start of 1000
        // and a stop of 1750 give 750.
        setConnectDuration(stopTime - startTime);
        // The hooks run before the listener is notified, so subclass work on the session info is
        // done by the time onTaskStopped fires.
        reportConnResult(ctx.getSessionInfo(), ctx.getConnectState(), ctx.getServer(), ctx.getAuthBean(), ctx.isRunning());
        if (listener != null) {
            listener.onTaskStopped(this, isConnected);
        }
    }

    protected final void setIdle(boolean isIdle) {
        // Logs only real transitions, not repeated sets of the same value.
        if (idle != isIdle) {
            idle = isIdle;
            logger.trace("ConnState Change Idle status --> {}", idle);
        }
    }

    private final void setConnected(boolean isConnected) {
        if (connected != isConnected) {
            connected = isConnected;
            logger.trace("ConnState Change result --> {}", connected);
        }
    }

    private final void setConnectDuration(long duration) {
        connectDuration = duration;
    }

    public abstract String getTaskName();

    public static ConnectionKeys.AuthKeys.AuthType getAuthType(@NonNull ServerBean serverBean) {
        // The category-9 check comes first, so AUTH_RMM wins over AUTH_SHARE for any category both
        // checks accept; every other category falls back to AUTH_SPID.
        if (SessionCodes.isCode9(serverBean.getCategory())) {
            return ConnectionKeys.AuthKeys.AuthType.AUTH_RMM;
        } else if (SessionCodes.isAnyKnownCode(serverBean.getCategory())) {
            return ConnectionKeys.AuthKeys.AuthType.AUTH_SHARE;
        }
        return ConnectionKeys.AuthKeys.AuthType.AUTH_SPID;
    }

    public interface TaskListener
    {
        /**
         * Called at the end of each effective doStop with the recorded result, after the hooks
         * have run.
         */
        void onTaskStopped(@NonNull ConnectionTask task, boolean isConnected);

        /**
         * Consulted by canStart; its answer is the only thing that lets a task start.
         */
        boolean isStartAllowed(@NonNull ConnectionTask task);
    }
}
