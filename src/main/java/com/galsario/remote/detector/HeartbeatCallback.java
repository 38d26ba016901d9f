/*
 * Listener for periodic session heartbeats; averages are boxed so that a missing average arrives
 * as null.
 */
package com.galsario.remote.detector;

public interface HeartbeatCallback {
    interface HeartbeatListener {
        void onHeartbeat(int sessionDuration, Integer averagePing, Float averageFps, Float averageBandwidth);
    }
}
