package com.galsario.remote.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The older player's renderer that hands the engine a native window: the surface of its own
 * SurfaceView, into which the engine draws the session's video. Sizes go to the listener, zoom
 * and pan to the engine.
 */
public class NativeWindowRenderer implements PlayerView, SurfaceHolder.Callback {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    protected final SessionContext context;
    protected final SurfaceView view;
    private PlayerViewListener listener;
    private boolean ready;

    public NativeWindowRenderer(Activity activity, SessionContext context) {
        this.context = context;
        this.view = new SurfaceView(activity);
        view.getHolder().addCallback(this);
    }

    @Override
    public boolean isLandscape() {
        return view.getWidth() > view.getHeight();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void attach(ViewGroup player) {
        addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setListener(PlayerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void zoomTo(float x, float y, float ratio) {
        JNILib.nativeOnZoom(x, y, ratio);
    }

    /**
     * Puts the video view under the player's other views and reports the session's video size.
     */
    @Override
    public void addView(ViewGroup vg, ViewGroup.LayoutParams params) {
        vg.addView(view, 0, params);
        if (null != listener) listener.onVideoSizeChanged(context.getWidth(), context.getHeight());
    }

    @Override
    public void detach(ViewGroup player) {
        player.removeView(view);
    }

    @Override
    public void onPause() {
        JNILib.nativeVideoStop();
    }

    @Override
    public void onResume() {
        JNILib.nativeVideoStart();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        JNILib.nativeVideoSetSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logger.trace("surface {}x{}", width, height);
        JNILib.nativeVideoSetSurfaceSize(width, height);
        ready = true;
        if (null != listener) listener.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
        JNILib.nativeVideoSetSurface(null);
    }
}
