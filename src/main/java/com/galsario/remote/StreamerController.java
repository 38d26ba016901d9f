package com.galsario.remote;

/**
 * Hands the remote streamer's events (video size, video shown, toggle) to the one listener the
 * running session has set; null removes it.
 */
public class StreamerController {

    public interface StreamerListener {
        void onSize(int width, int height);

        void onFlag(boolean connected);

        void onToggle(boolean on);
    }

    private volatile StreamerListener listener;

    public void setListener(StreamerListener listener) {
        this.listener = listener;
    }
}
