/*
 * Base for renderers that take decoder callbacks and surface callbacks from one VideoRendererBase.
 * The constructor registers the instance as that view's surface listener, and a format change
 * forwards the video size and rotation to the view. The other hooks do nothing, so subclasses
 * override only the ones they need.
 */
package com.galsario.media.video;

import android.view.Surface;

import java.nio.ByteBuffer;

import androidx.annotation.CallSuper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RendererBase implements DecoderListener, VideoRendererBase.SurfaceListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final VideoRendererBase videoRenderer;

    protected RendererBase(VideoRendererBase renderer) {
        logger.trace("");
        this.videoRenderer = renderer;
        // Registration happens before any subclass constructor body runs, so the view can reach
        // this listener from that point on.
        renderer.setSurfaceListener(this);
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        logger.trace("");
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        logger.trace("");
    }

    @Override
    public void onOutputEnd(Decoder decoder) {

    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buf) {

    }

    /**
     * Subclasses must call this so the view keeps its size and rotation in step with the video.
     */
    @CallSuper
    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat videoFormat) {
        videoRenderer.setViewSizeAndRotation(videoFormat.width, videoFormat.height, videoFormat.rotate);
    }
}
