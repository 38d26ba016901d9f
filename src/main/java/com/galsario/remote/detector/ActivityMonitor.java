/*
 * Tracks user activity as a three-state machine (ACTIVE, IDLE, TIMEOUT) driven by delayed Handler
 * messages. start schedules an idle message and each onActivity pushes it back. When the idle
 * message fires, the state turns IDLE and, if a timeout delay is set, a timeout message is queued.
 * Each state change goes first to the optional ActivityListener and then to Observable observers.
 * The state is guarded by the monitor's lock, which the Handler callback also takes, and stop
 * discards pending messages.
 */
package com.galsario.remote.detector;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityMonitor extends Observable implements ActivityDetector {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private ActivityDetector.ActivityListener listener;
    private boolean started = false;
    private long idleMillis = 0;
    private long timeoutMillis = 0;
    /**
     * Starts as ACTIVE and is reset to ACTIVE by stop, so a stopped monitor always reports ACTIVE.
     */
    private ActivityState state = ActivityState.ACTIVE;
    private final ActivityHandler activityHandler;

    /**
     * Names the two message codes; its Looper belongs to the creating thread, or in the test
     * constructor to the given Handler.
     */
    private static class ActivityHandler extends Handler {
        public static final int MSG_IDLE    = 1;
        public static final int MSG_TIMEOUT = 2;

        ActivityHandler(Handler.Callback callback) {
            super(callback);
        }

        ActivityHandler(Handler handler, Handler.Callback callback) {
            super(handler.getLooper(), callback);
        }
    }

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            synchronized (ActivityMonitor.this) {
                // A message that reaches the callback after stop, for example one waiting on the
                // lock while stop ran, is dropped here.
                if (!started) {
                    return true;
                }
                switch (msg.what) {
                    case ActivityHandler.MSG_IDLE:
                        // The timeout counts from the moment the state becomes IDLE. Example:
                        // start(5000, 10000) with no activity gives IDLE at 5 s and TIMEOUT at 15
                        // s; a timeout delay of 0 or less leaves the state at IDLE.
                        if (timeoutMillis > 0) {
                            activityHandler.sendEmptyMessageAtTime(ActivityHandler.MSG_TIMEOUT, SystemClock.uptimeMillis() + timeoutMillis);
                        }
                        setState(ActivityState.IDLE);
                        break;

                    case ActivityHandler.MSG_TIMEOUT:
                        setState(ActivityState.TIMEOUT);
                        break;

                    default:
                        throw new RuntimeException("Unknown message " + msg);
                }

                return true;
            }
        }
    };

    /**
     * Fires callbacks only on an actual change, so repeated ACTIVE settings from onActivity or
     * stop are silent. Observers are notified with no argument and learn the new state by calling
     * getState.
     */
    private synchronized void setState(ActivityState state) {
        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                switch (state) {
                    case ACTIVE:
                        listener.onActive();
                        break;
                    case IDLE:
                        listener.onIdle();
                        break;
                    case TIMEOUT:
                        listener.onTimeout();
                        break;
                }
            }
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public synchronized void onActivity() {
        if (!started) {
            return;
        }
        // Activity while IDLE or after TIMEOUT brings the state back to ACTIVE and drops a pending
        // timeout.
        if (state != ActivityState.ACTIVE) {
            activityHandler.removeMessages(ActivityHandler.MSG_TIMEOUT);
            setState(ActivityState.ACTIVE);
        }
        // Each activity restarts the idle countdown from now. Example: with idleMillis 5000,
        // activity at 3 s moves the IDLE message from 5 s to 8 s.
        activityHandler.removeMessages(ActivityHandler.MSG_IDLE);
        activityHandler.sendEmptyMessageAtTime(ActivityHandler.MSG_IDLE, SystemClock.uptimeMillis() + idleMillis);
    }

    /**
     * Calls update on a new observer at once so it sees the current state without waiting for a
     * change. For null, Observable.addObserver throws NullPointerException before the update call
     * is reached.
     */
    @Override
    public void addObserver(Observer o) {
        logger.trace("observer:{}", o);
        super.addObserver(o);
        if (o != null) {
            o.update(this, null);
        }
    }

    /**
     * Delays are in milliseconds on SystemClock.uptimeMillis, which does not advance during deep
     * sleep.
     */
    @Override
    public synchronized void start(long idleDelay, long timeoutDelay) {
        this.started = true;
        this.idleMillis = idleDelay;
        this.timeoutMillis = timeoutDelay;
        this.activityHandler.sendEmptyMessageAtTime(ActivityHandler.MSG_IDLE, SystemClock.uptimeMillis() + idleMillis);
        setState(ActivityState.ACTIVE);
    }

    public ActivityMonitor setListener(ActivityListener listener) {
        this.listener = listener;
        return this;
    }

    public ActivityState getState() {
        return state;
    }

    /**
     * Resetting to ACTIVE here fires onActive and notifies observers if the monitor was IDLE or
     * TIMEOUT.
     */
    @Override
    public synchronized void stop() {
        this.started = false;
        this.activityHandler.removeMessages(ActivityHandler.MSG_IDLE);
        this.activityHandler.removeMessages(ActivityHandler.MSG_TIMEOUT);
        setState(ActivityState.ACTIVE);
    }

    /**
     * Uses the constructing thread's Looper, which must exist, or Handler throws.
     */
    public ActivityMonitor() {
        this.activityHandler = new ActivityHandler(callback);
    }

    /**
     * Lets tests deliver the messages on the Looper of a supplied Handler.
     */
    @VisibleForTesting
    public ActivityMonitor(Handler handler) {
        this.activityHandler = new ActivityHandler(handler, callback);
    }
}
