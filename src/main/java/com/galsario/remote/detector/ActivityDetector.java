/*
 * Contract for tracking user activity: start with idle and timeout delays, report each activity,
 * stop, and hear state changes through ActivityListener.
 */
package com.galsario.remote.detector;

public interface ActivityDetector {
    enum ActivityState { ACTIVE, IDLE, TIMEOUT}

    interface ActivityListener {
        void onActive();

        void onIdle();

        void onTimeout();
    }

    void start(long idleDelay, long timeoutDelay);

    void onActivity();

    void stop();
}
