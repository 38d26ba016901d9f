package com.galsario.remote.player;

import android.app.Activity;

import com.galsario.remote.SessionContext;

/**
 * The older player's GL renderer: the engine, realized for GL, draws the video with GL into the
 * window this renderer hands it (see NativeWindowRenderer).
 */
public class GlRenderer extends NativeWindowRenderer {

    public GlRenderer(Activity activity, SessionContext context) {
        super(activity, context);
    }
}
