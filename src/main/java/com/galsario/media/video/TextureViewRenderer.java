/*
 * Shows decoded video on a TextureView. When its SurfaceTexture becomes available, a Surface is
 * wrapped around it and passed to the base class. Size changes go to setViewSize, and applyLayout
 * builds one transform matrix for zoom, rotation and pan. The wrapped Surface lasts until the
 * texture is destroyed, when it is detached first and then released.
 */
package com.galsario.media.video;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureViewRenderer extends VideoRendererBase implements TextureView.SurfaceTextureListener{

    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    public TextureViewRenderer(TextureView textureView) {
        logger.trace("");
        this.textureView = textureView;
        this.textureView.setSurfaceTextureListener(this);
    }


    private final TextureView textureView;

    private Surface textureSurface; // created from the SurfaceTexture, released when it is destroyed
    
    @Override
    protected void applyLayout(
            final int viewWidth,
            final int viewHeight,
            final int videoWidth,
            final int videoHeight,
            final int rotation) {

        if (viewWidth == 0 || viewHeight == 0) {
            logger.debug("view:{}x{} invalid", viewWidth, viewHeight);
            return;
        }
        if (videoWidth == 0 || videoHeight == 0) {
            logger.debug("video:{}x{} invalid", videoWidth, videoHeight);
            return;
        }
        logger.trace("view:{}x{} video:{}x{}@{}, zoom:{}",
                viewWidth, viewHeight,
                videoWidth, videoHeight,
                rotation, getZoom());

        final Matrix matrix = textureView.getTransform(null);

        // Negative angles are brought into 0..359, so -90 becomes 270 and takes the matching
        // branch below.
        int r = rotation;
        while (r < 0) {
            r += 360;
        }
        r %= 360;

        matrix.setScale(videoWidth * getZoom() / viewWidth, videoHeight * getZoom() / viewHeight, 0.f, 0.f);
        if (r == 90) {
            // Rotating 90 degrees about the origin moves the scaled content to negative x;
            // shifting right by the scaled video height brings it back to the origin.
            matrix.postRotate(r, 0, 0);
            matrix.postTranslate(videoHeight * getZoom(), 0);
        } else if (r == 180) {
            matrix.postRotate(r, (videoWidth * getZoom()) / 2.f, (videoHeight * getZoom()) / 2.f);
        } else if (r == 270) {
            matrix.postRotate(r, 0, 0);
            matrix.postTranslate(0, videoWidth * getZoom());
        }

        // The pan offset is added last, so it moves the result in view pixels, unaffected by scale
        // or rotation.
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
        // Listeners are told before the Surface is released; returning true lets the TextureView
        // release the SurfaceTexture.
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
