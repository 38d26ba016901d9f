package com.galsario.remote.video;

import android.content.Context;

/**
 * Adds and removes surface holders; getContext gives their Context.
 */
public interface VideoViewContainer {
    void addView(VideoSurfaceHolder view);

    void removeView(VideoSurfaceHolder view);

    Context getContext();
}
