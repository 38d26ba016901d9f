/*
 * Schedules foreground and background refresh rounds as delayed messages on a Handler, and hands
 * each round's RefreshArguments to the ServerRefresher. start posts a foreground round, plus a
 * background round when background refreshing is enabled, with delays from their RefreshDelay
 * objects. stop cancels the client, clears the queue and stores the last success times as next
 * allowed times. Each finished round chains another background round unless stopped or disabled.
 * The schedule listener hears pending, running and idle states, and every refresher callback is
 * forwarded to the result listener.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.braravik.json.BraravikScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.OptionGroup;
import com.galsario.remote.bean.ServerInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshScheduler implements RefreshController, Handler.Callback {

    /**
     * Immutable snapshot for ScheduleListener: a state plus whether it concerns the background
     * round, created only through the three factories.
     */
    public static class RefreshSchedule {

        public enum RefreshState {
            IDLE,
            PENDING,
            RUNNING
        }

        interface ScheduleListener {
            void onScheduleChanged(@NonNull RefreshSchedule state);
        }

        @NonNull
        public final RefreshState state;
        public final boolean      background;

        private RefreshSchedule(@NonNull RefreshState state, boolean background) {
            this.state = state;
            this.background = background;
        }

        public static RefreshSchedule idle(boolean background) {
            return new RefreshSchedule(RefreshState.IDLE, background);
        }

        public static RefreshSchedule pending(boolean background) {
            return new RefreshSchedule(RefreshState.PENDING, background);
        }

        public static RefreshSchedule running(boolean background) {
            return new RefreshSchedule(RefreshState.RUNNING, background);
        }

        @Override
        public String toString() {
            return "RefreshSchedule{" +
                    "state=" + state +
                    ", background=" + background +
                    '}';
        }
    }

    public static final int  DEFAULT_MAX_RETRIES = 15;
    public static final long DEFAULT_TIMEOUT_SEC = 60;

    private final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    /**
     * Receives each round's arguments together with the handler, and is cancelled by stop.
     */
    private final ServerRefresher client;
    /**
     * A switch to enable or disable the background refreshing.
     */
    private final boolean         backgroundRefresh;

    /**
     * Bound to the looper given to the constructor; this class is its callback, and every round is
     * a delayed Message on it.
     */
    private final Handler         handler;

    /**
     * The two message codes. msg.obj carries the RefreshArguments read when the message was
     * obtained, so a later setServers does not change an already queued round.
     */
    private final int             foregroundWhat = 0;
    private final int             backgroundWhat = 1;

    /**
     * Set by stop and cleared by start; read only when a round finishes, to decide whether to
     * chain the next background round.
     */
    private boolean stopped = false;

    private       RefreshSchedule.ScheduleListener  scheduleListener;
    private       ServerRefresher.RefreshCallback   resultListener;
    private RefreshArguments                        backgroundServer;
    private RefreshArguments                        foregroundServer;

    private final RefreshDelay          foregroundDelay;
    private final RefreshDelay          backgroundDelay;
    /**
     * elapsedRealtime of the last successful round of each kind. It is zero until one succeeds,
     * and is fed back into the delays as next allowed time on stop or restart.
     */
    private long                        lastForegroundRefreshTime;
    private long                        lastBackgroundRefreshTime;

    public RefreshScheduler(Context context, ServerRefresher client, Looper looper, boolean backgroundRefresh, RefreshDelay foregroundDelay, RefreshDelay backgroundDelay) {
        this.client = client;
        this.backgroundRefresh = backgroundRefresh;
        this.handler = new Handler(looper, this);
        this.foregroundDelay = foregroundDelay;
        this.backgroundDelay = backgroundDelay;
    }

    /**
     * Reports running, then starts the refresh and forwards every callback event to
     * resultListener. The argument's forceRefresh flag marks the round as background, both for the
     * listener states and for which success timestamp is updated.
     */
    private void doRefresh(@NonNull final RefreshArguments argument) {
        logger.trace("");

        if (scheduleListener!=null) {
            scheduleListener.onScheduleChanged(RefreshSchedule.running(argument.forceRefresh));
        }

        client.refresh(argument, new ServerRefresher.RefreshCallback() {

            @Override
            public void onResult(@NonNull Resource<ServerRefresher.RefreshResult> resource) {
                if (resultListener!=null) {
                    resultListener.onResult(resource);
                }
                // Only SUCCESS, ERROR and CANCEL end a round; any other status leaves it running
                // and returns early after forwarding.
                boolean finalResult = false;
                switch (resource.status) {
                    case SUCCESS:
                        if (argument.forceRefresh) {
                            lastBackgroundRefreshTime = SystemClock.elapsedRealtime();
                        } else {
                            lastForegroundRefreshTime = SystemClock.elapsedRealtime();
                        }
                        finalResult = true;
                        break;
                    case ERROR:
                        finalResult = true;
                        break;
                    case CANCEL:
                        finalResult = true;
                        break;
                }

                if (!finalResult) {
                    return;
                }
                if (scheduleListener!=null) {
                    scheduleListener.onScheduleChanged(RefreshSchedule.idle(argument.forceRefresh));
                }
                // A finished round of either kind chains the next background round.
                if (shouldScheduleNext()) {
                    /* refreshing is finished, schedule the next round */
                    logger.trace("refresh is finished, schedule the next round refreshing");
                    // reset clears the history, so with ResumeAwareRefreshDelay getNextDelay
                    // returns min(interval, interval), e.g. 30000 ms for a 30 s interval.
                    backgroundDelay.reset();
                    postBackgroundRefresh(backgroundDelay.getNextDelay());
                }
            }

            @Override
            public void onServerAdded(@NonNull ServerInfo server) {
                if (resultListener!=null) {
                    resultListener.onServerAdded(server);
                }
            }

            @Override
            public void onServerListReady(@NonNull List<ServerInfo> server, @Nullable List<BraravikScheduleServerJson> schedules, @Nullable OptionGroup optionGroup) {
                if (resultListener!=null) {
                    resultListener.onServerListReady(server, schedules, optionGroup);
                }
            }

            @Override
            public void onStyleStarted(@NonNull ServerRefresher.RefreshStyle style) {
                if (resultListener!=null) {
                    resultListener.onStyleStarted(style);
                }
            }

            @Override
            public void onProbeServerAdded(@NonNull ServerInfo server) {
                if (resultListener!=null) {
                    resultListener.onProbeServerAdded(server);
                }
            }
        }, handler);
    }

    private boolean shouldScheduleNext() {
        return !stopped && backgroundRefresh;
    }

    @androidx.annotation.AnyThread
    private void postBackgroundRefresh(long delay) {
        // Replaces any queued background round while leaving a queued foreground round in place.
        Message msg = handler.obtainMessage(backgroundWhat, backgroundServer);
        handler.removeMessages(backgroundWhat);
        handler.sendMessageDelayed(msg, delay);
        logger.trace("delay:{} ms", delay);
    }

    @UiThread
    private void postForegroundRefresh(long delay) {
        Message msg = handler.obtainMessage(foregroundWhat, foregroundServer);
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(msg, delay);
        logger.trace("delay:{} ms", delay);
    }

    @Override
    @UiThread
    public void start(final long delayTime, @NonNull TimeUnit unit) {
        logger.trace("+, delayTime:{}", delayTime);

        stopped = false;

        // When a background round was still queued, its last success time becomes the next allowed
        // time, so the recomputed delay counts from that success.
        if (backgroundRefresh) {
            if (handler.hasMessages(backgroundWhat)) {
                handler.removeMessages(backgroundWhat);
                backgroundDelay.setNextAllowedTime(lastBackgroundRefreshTime);
            }

            // This local shadows the field and holds milliseconds.
            final long backgroundDelay = this.backgroundDelay.getNextDelay();
            logger.trace("start MSG_BACKGROUND delay:{} ms", backgroundDelay);
            if (scheduleListener!=null) {
                scheduleListener.onScheduleChanged(RefreshSchedule.pending(true));
            }
            handler.sendMessageDelayed(handler.obtainMessage(backgroundWhat, backgroundServer), backgroundDelay);
        }
        // Same handling for a queued foreground round, using the foreground success time.
        if (handler.hasMessages(foregroundWhat)) {
            handler.removeMessages(foregroundWhat);
            foregroundDelay.setNextAllowedTime(lastForegroundRefreshTime);
        }

        // Converts the caller's delay to milliseconds and weighs it against the foreground
        // history; e.g. a first start asking for 2 s with a 30 s interval yields 2000 ms.
        final long foregroundDelay = this.foregroundDelay.computeDelay(delayTime, unit);
        logger.trace("start MSG_FOREGROUND delay:{} ms", foregroundDelay);
        if (scheduleListener!=null) {
            scheduleListener.onScheduleChanged(RefreshSchedule.pending(false));
        }
        handler.sendMessageDelayed(handler.obtainMessage(foregroundWhat, foregroundServer), foregroundDelay);
        logger.trace("-");
    }

    @Override
    @UiThread
    public void stop() {
        logger.trace("+");
        // Set before cancelling, so a result that ends the round during or after cancel does not
        // chain another background round.
        stopped = true;
        client.cancel();
        handler.removeCallbacksAndMessages(null);

        // Lets the next start space its first rounds from the last successes; a kind that never
        // succeeded stores zero, which ResumeAwareRefreshDelay treats as no history.
        foregroundDelay.setNextAllowedTime(lastForegroundRefreshTime);
        backgroundDelay.setNextAllowedTime(lastBackgroundRefreshTime);
        if (scheduleListener!=null) {
            // Both kinds are reported idle, whether or not a round was queued or running.
            scheduleListener.onScheduleChanged(RefreshSchedule.idle(true));
            scheduleListener.onScheduleChanged(RefreshSchedule.idle(false));
        }
        logger.trace("-");
    }

    @Override
    public void setScheduleListener(RefreshSchedule.ScheduleListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }

    @Override
    public void setServers(@Nullable RefreshArguments foregroundRefresh, @Nullable RefreshArguments backgroundRefresh) {
        this.foregroundServer = foregroundRefresh;
        this.backgroundServer = backgroundRefresh;
    }

    @Override
    public void setResultListener(ServerRefresher.RefreshCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // msg.obj is null unless setServers supplied arguments before the round was posted. Such a
        // round is skipped, since doRefresh reads its forceRefresh.
        RefreshArguments argument = (RefreshArguments) msg.obj;
        if (argument == null) {
            return true;
        }
        switch (msg.what) {
            // A foreground round clears every queued message, including a pending background
            // round; when this round finishes, a new background round is chained.
            case foregroundWhat:
                logger.trace("MSG_FOREGROUND");
                /* cancel all pending refresh tasks */
                handler.removeCallbacksAndMessages(null);
                doRefresh(argument);
                break;

            case backgroundWhat:
                logger.trace("MSG_BACKGROUND");
                /* remove the possible duplicated background refresh tasks */
                handler.removeMessages(backgroundWhat);
                doRefresh(argument);
                break;
        }

        return true;
    }
}
