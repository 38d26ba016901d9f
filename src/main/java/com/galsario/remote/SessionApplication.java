package com.galsario.remote;

/**
 * The application as SessionService sees it: it holds the streamer controller that reports the
 * remote streamer's video size and state to the running session.
 */
public interface SessionApplication {
    StreamerController getStreamerController();
}
