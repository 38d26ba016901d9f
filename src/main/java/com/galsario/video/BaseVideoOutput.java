/*
 * Registers itself as the surface callback of the given view when constructed, and passes each
 * decoded format's width, height and rotation to that view as its video size. The surface
 * callbacks here only write a trace log, and the start and frame callbacks do nothing, so
 * subclasses override the ones they need.
 */
package com.galsario.video;

import android.view.Surface;

import androidx.annotation.CallSuper;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lightweight base for implementing Video Output
 *
 */
public class BaseVideoOutput implements VideoListener, VideoViewBase.SurfaceCallback {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final VideoViewBase source;

    /**
     * Registering the callback here means that every subclass receives surface events as soon as
     * its super constructor returns.
     */
    protected BaseVideoOutput(VideoViewBase source) {
        logger.trace("");
        this.source = source;
        this.source.setSurfaceCallback(this);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        logger.trace("");
    }

    @Override
    public void onSurfaceReleased(Surface surface) {
        logger.trace("");
    }

    @Override
    public void onStart(Decoder decoder) {
    }

    @Override
    public void onFrame(Decoder decoder, Decoder.VideoBufferInfo bufferInfo, ByteBuffer buffer) {
    }

    /**
     * Overrides must call super, or the view stops receiving size and rotation updates.
     */
    @CallSuper
    @Override
    public void onFormat(Decoder decoder, Decoder.VideoFormat videoFormat) {
        source.setVideoSize(videoFormat.width, videoFormat.height, videoFormat.rotate);
    }
}
