package com.galsario.remote.audio.mic;

/**
 * Receives the native microphone redirection status of a session.
 */
public interface RedirectMicListener {
    void onStatusChanged(long sessionId, int status);
}
