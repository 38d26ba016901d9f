/*
 * Defines the three callbacks a Decoder uses to report end of output, each decoded frame with its
 * info and bytes, and format changes, plus a pass-through implementation.
 */
package com.galsario.media.video;

import java.nio.ByteBuffer;

/**
 * Callbacks from a Decoder when its output ends, it decodes a frame, or its format changes.
 */
public interface DecoderListener {
    void onOutputEnd(Decoder decoder);

    void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer);

    void onFormatChanged(Decoder decoder, Decoder.VideoFormat format);


    /**
     * Forwards each callback unchanged to a wrapped listener; a null delegate is allowed and makes
     * every call a no-op, so subclasses can override only the callbacks they need.
     */
    class ForwardingDecoderListener implements DecoderListener {
        private final DecoderListener delegate;

        public ForwardingDecoderListener(DecoderListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onOutputEnd(Decoder decoder) {
            if (delegate != null) {
                delegate.onOutputEnd(decoder);
            }
        }

        @Override
        public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            if (delegate != null) {
                delegate.onFrameDecoded(decoder, info, buffer);
            }
        }


        @Override
        public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
            if (delegate != null) {
                delegate.onFormatChanged(decoder, format);
            }
        }
    }
}
