/*
 * Defines the decoder callbacks for start, for each frame and for format changes.
 * ForwardingVideoListener passes each call to a delegate and does nothing when the delegate is
 * null. Subclasses such as FrameDumpListener override a callback, call super to forward it, then
 * do their own work.
 */
package com.galsario.video;

import java.nio.ByteBuffer;

public interface VideoListener {
    void onStart(Decoder decoder);
    void onFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer);
    void onFormat(Decoder decoder, Decoder.VideoFormat format);

    class ForwardingVideoListener implements VideoListener {
        private final VideoListener delegate;

        public ForwardingVideoListener(VideoListener delegate) {
            this.delegate = delegate;
        }

        public VideoListener getDelegate() {
            return delegate;
        }

        @Override
        public void onStart(Decoder decoder) {
            if (delegate != null)
                delegate.onStart(decoder);
        }

        @Override
        public void onFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            if (delegate != null)
                delegate.onFrame(decoder, info, buffer);
        }

        @Override
        public void onFormat(Decoder decoder, Decoder.VideoFormat format) {
            if (delegate != null)
                delegate.onFormat(decoder, format);
        }
    }
}
