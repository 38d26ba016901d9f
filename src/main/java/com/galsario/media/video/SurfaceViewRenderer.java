/*
 * Shows decoded video on a SurfaceView by listening to its holder. Surface creation and
 * destruction hand the Surface to the base class, and size changes feed setViewSize. The base
 * class then calls applyLayout, which zooms and pans the view itself through its scale, pivot and
 * translation properties.
 */
package com.galsario.media.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceViewRenderer extends VideoRendererBase implements SurfaceHolder.Callback {

    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    public SurfaceViewRenderer(SurfaceView surfaceView) {
        logger.trace("");
        this.surfaceView = surfaceView;
        this.surfaceView.getHolder().addCallback(this);
    }
    private final SurfaceView surfaceView;

    @Override
    protected void applyLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation) {
        // A zero view size returns early, which keeps it out of the divisors used for the scale
        // below.
        if (viewWidth == 0 || viewHeight == 0) {
            logger.debug("view:{} x {} invalid", viewWidth, viewHeight);
            return;
        }
        if (videoWidth == 0 || videoHeight == 0) {
            logger.debug("video:{} x {} invalid", videoWidth, videoHeight);
            return;
        }

        logger.trace("view:{} x {} video:{} x {} @{}",
                viewWidth, viewHeight,
                videoWidth, videoHeight,
                rotation);

        final int vw = videoWidth;
        final int vh = videoHeight;
        // Scale is video size times zoom over view size: a 1280x720 video at zoom 1 in a 640x360
        // view scales by 2 on both axes.
        final float wZoom = (vw * getZoom()) / viewWidth;
        final float hZoom = (vh * getZoom()) / viewHeight;

        surfaceView.setTranslationX(getOffsetX());
        surfaceView.setTranslationY(getOffsetY());

        // With the pivot at the top-left corner, scaling keeps that corner fixed, so the pan
        // translation alone decides where the video starts.
        surfaceView.setPivotX(0.f);
        surfaceView.setPivotY(0.f);

        surfaceView.setScaleX(wZoom);
        surfaceView.setScaleY(hZoom);

        surfaceView.invalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setViewSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        attachSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        detachSurface(holder.getSurface());
    }
}
