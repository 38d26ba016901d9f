/*
 * Per-session event callbacks; each takes the session id, and paused and muted carry the new
 * state.
 */
package com.galsario.remote.service;

public interface SessionEventListener {
    void onMessageReceived(long sessionId, String message, String from);
    void onSessionEnded(long sessionId);
    void onSessionTimeout(long sessionId);

    void onSessionPaused(long sessionId, boolean paused);

    void onSessionMuted(long sessionId, boolean muted);
}
