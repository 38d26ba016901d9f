/*
 * Supplies a view for video, set up through initialize with a ZoomController and a Context, and
 * takes a touch listener.
 */
package com.galsario.remote.video;

import android.content.Context;
import android.view.View;

import app.zoom.ZoomController;

public interface VideoSurfaceHolder {
    void initialize(ZoomController zoomController, Context context);

    void setTouchListener(View.OnTouchListener touchListener);

    View getView();
}
