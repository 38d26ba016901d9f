/*
 * Adapts a SurfaceView to VideoViewBase: it registers itself as the holder's callback, turns
 * surface creation and destruction into attachSurface and detachSurface, turns size changes into
 * setViewSize, and lays the video out by scaling the view itself.
 */
package com.galsario.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceVideoView extends VideoViewBase implements SurfaceHolder.Callback {
  private final Logger logger = LoggerFactory.getLogger("ST-Video");

  private static final boolean DEBUG_ENABLED = false;

  private SurfaceView surfaceView;

  public SurfaceVideoView(SurfaceView view) {
    logger.trace("");
    surfaceView = view;

    surfaceView.getHolder().addCallback(this);
  }

  @Override
  protected void renderLayout(int vw, int vh, int w, int h, int deg) {
    if (vw == 0 || vh == 0) {
      logger.debug("view:{} x {} invalid", vw, vh);
      return;
    }
    if (w == 0 || h == 0) {
      logger.debug("video:{} x {} invalid", w, h);
      return;
    }
    // Scale is video size times zoom divided by view size, with the pivot at the top-left and the
    // pan applied as translation. For example, a 1280-wide video in a 640-wide view at zoom 1
    // gives sx = 2.
    float sx = w * getZoom() / vw;
    float sy = h * getZoom() / vh;
    surfaceView.setTranslationX(getOffsetX());
    surfaceView.setTranslationY(getOffsetY());
    surfaceView.setPivotX(0);
    surfaceView.setPivotY(0);
    surfaceView.setScaleX(sx);
    surfaceView.setScaleY(sy);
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
