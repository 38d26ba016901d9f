package com.galsario.remote.video.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receiver of a video stream's format changes and encoded frames; streamId identifies the stream
 * that produced them.
 */
public interface VideoSink {
    interface SinkFactory<T extends VideoSink> {
        /**
         * Creates a VideoSink which delegates to {@code sink}
         * @param sink the target sink
         * @return the created instance
         */
        T create(VideoSink sink);
    }

    /**
     * This class forwards all calls to another VideoSink. Its purpose
     * is to allow later injection of a VideoSink target.
     */
    class ForwardingVideoSink implements VideoSink {
        private final Logger log = LoggerFactory.getLogger("ST-Video");
        protected VideoSink sink;

        public ForwardingVideoSink() {
            this.sink = null;
        }

        /**
         * Can be called after construction. While the target is null, calls are dropped.
         */
        public void setSink(@Nullable VideoSink sink) {
            this.sink = sink;
        }

        public ForwardingVideoSink(@Nullable VideoSink sink) {
            this.sink = sink;
        }

        @Override
        public void onFormat(final int streamId, @NonNull final VideoFormat format) {
            // Reads the field once, so a setSink(null) from another thread between the check and
            // the call cannot cause a NullPointerException.
            final VideoSink sink = this.sink;
            if (sink != null) {
                sink.onFormat(streamId, format);
            }
        }

        /**
         * Subclasses that override this must call super, or frames stop reaching the target.
         */
        @Override
        @CallSuper
        public void onBuffer(final int streamId, @NonNull final VideoBufferInfo info, @NonNull final ByteBuffer buffer) {
            final VideoSink sink = this.sink;
            if (sink != null) {
                sink.onBuffer(streamId, info, buffer);
            }
        }
    }

    void onFormat(int streamId, @NonNull final VideoFormat format);
    void onBuffer(final int streamId, @NonNull final VideoBufferInfo info, final ByteBuffer buffer);
}
