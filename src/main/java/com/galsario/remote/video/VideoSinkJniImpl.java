/*
 * Receives video callbacks from native code and turns them into VideoSink calls on the wrapped
 * delegate. onData packs its arguments into a VideoBufferInfo, onClose sends an end-of-stream
 * buffer, and onFormat logs and then forwards. The static block runs the native class initializer
 * once, when the class is loaded.
 */
package com.galsario.remote.video;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.stream.VideoSink;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keep this class match native implementation
 */
public class VideoSinkJniImpl extends VideoSink.ForwardingVideoSink {
    private final static Logger logger = LoggerFactory.getLogger("ST-Video");

    static {
        // A failure is logged, not thrown, so the class still loads and can forward calls made
        // from Java.
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            logger.warn("Failed to initialize VideoSinkJniImpl:\n", e);
        }
    }

    public VideoSinkJniImpl(@Nullable VideoSink delegate) {
        super(delegate);
    }

    @Keep
    @Override
    public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
        logger.trace("vid:{}, format:{}", vid, videoFormat);
        super.onFormat(vid, videoFormat);
    }

    @Keep
    public void onClose() {
        logger.trace("");
        // End of stream arrives as vid 0 with a null buffer and offset, size and pts all zero, so
        // onBuffer receivers see a null buffer when FLAG_EOS is set.
        onBuffer(0, new VideoBufferInfo(VideoBufferInfo.FLAG_EOS, 0, 0, 0), null);
    }

    @Keep
    public void onData(int vid, ByteBuffer buffer, int offset, int size, int flag, long pts) {
        onBuffer(vid, new VideoBufferInfo(flag, offset, size, pts), buffer);
    }

    private static native void nativeClassInitialize();
}
