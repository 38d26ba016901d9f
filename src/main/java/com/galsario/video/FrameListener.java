package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Callbacks from a decoder for each received buffer and for each format it determines.
 */
public interface FrameListener {

    /**
     * The specified video decoder has received new buffer frame.
     */
    void onFrame(@Nullable Decoder.VideoBufferInfo info, ByteBuffer preprocessingBuffer);

    /**
     * The specified video decoder has consumed the input and determined the format.
     *
     * @param format
     *         The detection format determined by the decoder.
     */
    void onFormatChanged(@Nullable Decoder.VideoFormat format);

    /**
     * Delegates to a replaceable target. With no target, frames and format changes are dropped
     * without error. The target can be given at construction or swapped and cleared later through
     * setListener.
     */
    class ForwardingFrameListener implements FrameListener {
        private FrameListener listener;

        public ForwardingFrameListener() {
        }

        public ForwardingFrameListener(FrameListener listener) {
            this.listener = listener;
        }

        public void setListener(FrameListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFrame(@Nullable Decoder.VideoBufferInfo info, ByteBuffer preprocessingBuffer) {
            if (listener != null) {
                listener.onFrame(info, preprocessingBuffer);
            }
        }

        @Override
        public void onFormatChanged(@Nullable Decoder.VideoFormat format) {
            if (listener != null) {
                listener.onFormatChanged(format);
            }
        }
    }
}
