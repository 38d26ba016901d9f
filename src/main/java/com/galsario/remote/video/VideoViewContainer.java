package com.galsario.remote.video;

import android.content.Context;

/**
 * Adds and removes surface holders; getContext gives their Context. A player adds its holder
 * once its new view is ready and removes it when the view is released.
 */
public interface VideoViewContainer {
    void addView(VideoSurfaceHolder view);

    void removeView(VideoSurfaceHolder view);

    Context getContext();
}
