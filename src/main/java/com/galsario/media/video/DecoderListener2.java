package com.galsario.media.video;

import java.nio.ByteBuffer;

import androidx.annotation.Nullable;

public interface DecoderListener2 {
    void onFormatChanged(@Nullable Decoder.VideoFormat format);
    void onBuffer(@Nullable Decoder.VideoBufferInfo bufferInfo, ByteBuffer buffer);

    /**
     * Forwards to the current listener, which setListener may replace. While it is null, events
     * are dropped, as with the no-argument constructor.
     */
    class DelegatingDecoderListener implements DecoderListener2 {
        private DecoderListener2 listener;

        public DelegatingDecoderListener() {
        }

        public DelegatingDecoderListener(DecoderListener2 listener) {
            this.listener = listener;
        }

        public void setListener(DecoderListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onFormatChanged(@Nullable Decoder.VideoFormat format) {
            if(listener!=null)
                listener.onFormatChanged(format);
        }

        @Override
        public void onBuffer(@Nullable Decoder.VideoBufferInfo bufferInfo, ByteBuffer buffer) {
            if(listener!=null)
                listener.onBuffer(bufferInfo, buffer);
        }
    }
}
