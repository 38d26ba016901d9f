/*
 * Contract for deciding, frame by frame, when to request a key frame, with a listener receiving
 * each request; the default interval is 300 frames.
 */
package com.galsario.remote.video.recorder;

public interface IdrController {
    int DEFAULT_FPS = 30;
    int DEFAULT_IDR_INTERVAL = 30 * 10;

    int getInterval();

    void pause();

    void onFrame(boolean idr);

    void forceIdr();

    IdrController setListener(IdrListener listener);

    void setInterval(int i);

    void reset();

    interface IdrListener {
        void onIdrRequest();
    }
}
