/*
 * Tracks session readiness flags and tells a listener when the derived active state flips. Each
 * setter stores a changed value and recomputes active. Active is true only when connected and mode
 * equals 1, and also enabled unless forceOn is set. The other flags feed only the canInput and
 * canShowVideo queries. Setters return this so calls can be chained.
 */
package com.galsario.remote.session;

import com.galsario.remote.utils.ObjectsExt;

public class SessionStateFlags {

    public interface StateListener {
        void onActiveChanged(boolean active);
    }

    private boolean videoReady;
    private int mode = 0;
    private boolean enabled;
    private final StateListener listener;
    private boolean connected;
    private boolean forceOn;
    private boolean paused;
    private boolean inputReady;
    private boolean activeState;
    /**
     * Null until the first cacheValue call, which lets that call be told apart from later ones.
     */
    private Boolean lastValue;
    private boolean sessionReady;

    public SessionStateFlags(StateListener listener) {
        this.listener = listener;
    }

    private boolean computeActive() {
        boolean isActive = connected && mode == 1;
        if (forceOn) {
            return isActive;
        }
        return (isActive && enabled);
    }

    /**
     * The listener fires only on a real change; activeState starts false, so nothing is reported
     * until active first becomes true.
     */
    private SessionStateFlags notifyActive(boolean isActive) {
        if (activeState != isActive) {
            activeState = isActive;
            if (listener != null) {
                listener.onActiveChanged(activeState);
            }
        }
        return this;
    }

    /**
     * Example: with connected true and enabled and forceOn false, setMode(1) leaves active false;
     * a later setEnabled(true) makes it true and calls the listener once.
     */
    public SessionStateFlags setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            notifyActive(computeActive());
        }
        return this;
    }

    public SessionStateFlags setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            notifyActive(computeActive());
        }
        return this;
    }

    /**
     * forceOn bypasses every flag; otherwise input needs enabled, inputReady and paused all true.
     */
    public boolean canInput() {
        if (forceOn) {
            return true;
        }
        return enabled && inputReady && this.paused;
    }

    public SessionStateFlags setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;
            notifyActive(computeActive());
        }
        return this;
    }

    /**
     * forceOn bypasses every flag; otherwise video needs enabled, videoReady and sessionReady all
     * true.
     */
    public boolean canShowVideo() {
        if (forceOn) {
            return true;
        }
        return enabled && videoReady && sessionReady;
    }

    public SessionStateFlags setForceOn(boolean forceOn) {
        if (this.forceOn != forceOn) {
            this.forceOn = forceOn;
            notifyActive(computeActive());
        }
        return this;
    }

    public SessionStateFlags setInputReady(boolean inputReady) {
        if (this.inputReady != inputReady) {
            this.inputReady = inputReady;
            notifyActive(computeActive());
        }
        return this;
    }

    public SessionStateFlags setVideoReady(boolean videoReady) {
        if( this.videoReady != videoReady ) {
            this.videoReady = videoReady;
            notifyActive(computeActive());
        }
        return this;
    }

    /**
     * Returns true only on the first call; later calls return false but still store the new value.
     * Example: cacheValue(true) gives true, then cacheValue(false) gives false and keeps false.
     */
    public boolean cacheValue(boolean value) {
        boolean first = (lastValue == null);
        if (!ObjectsExt.nullSafeEquals(value, lastValue)) {
            lastValue = value;
        }
        return first;
    }

    public SessionStateFlags setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyActive(computeActive());
        }
        return this;
    }

    public SessionStateFlags setSessionReady(boolean sessionReady) {
        if (this.sessionReady != sessionReady) {
            this.sessionReady = sessionReady;
            notifyActive(computeActive());
        }
        return this;
    }
}
