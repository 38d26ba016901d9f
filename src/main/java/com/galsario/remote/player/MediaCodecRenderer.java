package com.galsario.remote.player;

import android.app.Activity;
import android.os.Handler;

import com.galsario.remote.SessionContext;

/**
 * The older player's renderer for the engine's MediaCodec modes (render types 3 and 4): the
 * decoder renders into the window this renderer hands the engine; its render events carry the
 * decoded picture's size.
 */
public class MediaCodecRenderer extends NativeWindowRenderer {
    private PlayerViewListener sizeListener;

    public MediaCodecRenderer(Activity activity, SessionContext context, int renderType, Handler handler) {
        // Both modes render the same way here; the screen keeps the mode and its own handler.
        super(activity, context);
    }

    @Override
    public void setListener(PlayerViewListener listener) {
        super.setListener(listener);
        sizeListener = listener;
    }

    /**
     * A render event: the decoder's output is now width x height.
     */
    public void onRenderEvent(int width, int height) {
        if (null != sizeListener) sizeListener.onVideoSizeChanged(width, height);
    }
}
