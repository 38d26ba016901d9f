package com.galsario.media.video;

import java.nio.ByteBuffer;

/**
 * Callbacks from a Decoder when it opens, decodes a frame, or changes format.
 */
public interface DecoderListener {
    void onDecoderOpened(Decoder decoder);

    void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer);

    void onFormatChanged(Decoder decoder, Decoder.VideoFormat format);


    /**
     * Forwards every callback to the delegate. With a null delegate all callbacks are ignored.
     */
    class ForwardingDecoderListener implements DecoderListener {
        private final DecoderListener delegate;

        public ForwardingDecoderListener(DecoderListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDecoderOpened(Decoder decoder) {
            if (delegate != null) {
                delegate.onDecoderOpened(decoder);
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
