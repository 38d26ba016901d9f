/*
 * Adapts a TextureView to VideoViewBase. When the texture becomes available it wraps it in a
 * Surface, attaches it and reports the view size, and on destruction it detaches and releases that
 * Surface. Layout goes through the TextureView transform matrix, which, unlike the SurfaceView
 * variant, also applies the video rotation.
 */
package com.galsario.video;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureVideoView extends VideoViewBase implements TextureView.SurfaceTextureListener {
  private final Logger logger = LoggerFactory.getLogger("ST-Video");

  private TextureView textureView;
  private Surface textureSurface;
  private final boolean flipped = false;

  public TextureVideoView(TextureView view) {
    logger.trace("");
    textureView = view;

    textureView.setSurfaceTextureListener(this);
  }

  @Override
  protected void renderLayout(int vw, int vh, int w, int h, int deg) {
    if (vw == 0 || vh == 0) {
      return;
    }
    if (w == 0 || h == 0) {
      logger.debug("RenderOutputTextureView video:{} x {} invalid", w, h);
      return;
    }

    Matrix matrix = textureView.getTransform(null);
    // Normalizes the angle to 0..359, so -90 becomes 270 and 450 becomes 90; only exact multiples
    // of 90 get a rotation below.
    while (deg < 0) {
      deg += 360;
    }
    deg %= 360;
    // setup scale
    matrix.setScale(w * getZoom() / vw, h * getZoom() / vh, 0, 0);
    if (deg == 90) {
      // setup rotation
      matrix.postRotate(deg, 0, 0);
      // Rotating 90 degrees about the origin moves the scaled content to x from -h*zoom to 0, so
      // shifting right by h*zoom brings it back; the 270 case does the same along y with w*zoom.
      matrix.postTranslate(h * getZoom(), 0);
    } else if (deg == 180) {
      // setup rotation
      matrix.postRotate(deg, w * getZoom() / 2, h * getZoom() / 2);
    } else if (deg == 270) {
      // setup rotation
      matrix.postRotate(deg, 0, 0);
      matrix.postTranslate(0, w * getZoom());
    }

    // apply the internal pan
    matrix.postTranslate(getOffsetX(), getOffsetY());

    textureView.setTransform(matrix);
    textureView.invalidate();
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    textureSurface = new Surface(surface);
    attachSurface(textureSurface);
    setViewSize(width, height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Detaching before release hands the callback the surface while it is still usable; returning
    // true lets the TextureView release the SurfaceTexture itself.
    detachSurface(textureSurface);
    textureSurface.release();
    textureSurface = null;
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    setViewSize(width, height);
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }
}
