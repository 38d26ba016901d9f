package com.galsario.media.video;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives encoder output. For onCodecConfig and onFrame, offset and size locate the valid bytes
 * in frame.
 */
public interface EncodedFrameSink {
    void onCodecConfig(ByteBuffer frame, int offset, int size);
    void onFrame(ByteBuffer frame, int offset, int size, long presentationTimeUs, int flags);
    void onEndOfStream();
    void onSizeChanged(int width, int height);

    /**
     * Forwards every call to the delegate. With a null delegate, all events are dropped.
     */
    class DelegatingFrameSink implements EncodedFrameSink {
        private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

        private final EncodedFrameSink delegate;

        public DelegatingFrameSink(EncodedFrameSink delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onEndOfStream() {
            if ( delegate != null)
                delegate.onEndOfStream();
        }

        @Override
        public void onSizeChanged(int width, int height) {
            if ( delegate != null) {
                delegate.onSizeChanged(width, height);
            }
        }

        @Override
        public void onCodecConfig(ByteBuffer frame, int offset, int size) {
            if ( delegate != null) {
                delegate.onCodecConfig(frame, offset, size);
            }
        }

        @Override
        public void onFrame(ByteBuffer frame, int offset, int size, long presentationTimeUs, int flags) {
            if ( delegate != null) {
                delegate.onFrame(frame, offset, size, presentationTimeUs, flags);
            }
        }
    }
}
