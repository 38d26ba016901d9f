/*
 * Defines a pull-style video source whose methods each take a delegate argument, and a wrapper
 * that forwards each call to the wrapped source. The decoders and PullVideoRecorder in this
 * package wrap a source and pass the wrapper itself as the delegate, so implementations receive
 * the wrapper rather than themselves.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

/**
 * Reads the video format and frames from a source.
 */
@Deprecated
public interface VideoSource {

    @Nullable
    VideoFormat getFormat(@NonNull VideoSource delegate);

    @Nullable
    VideoBufferInfo readBufferInfo(@NonNull VideoSource delegate);

    void open(@NonNull VideoSource delegate);

    @Nullable
    VideoBufferInfo readFrame(@NonNull VideoSource delegate, @NonNull ByteBuffer buffer);

    void close(@NonNull VideoSource delegate);

    class VideoSourceDelegate implements VideoSource {

        /**
         * The wrapped source; getSource() exposes it so callers can reach the original object.
         */
        private final VideoSource source;

        public VideoSourceDelegate(VideoSource source) {
            this.source = source;
        }

        @Nullable
        @Override
        public VideoFormat getFormat(@NonNull VideoSource delegate) {
            // The delegate argument is passed through as given, not replaced with the wrapped
            // source.
            return source.getFormat(delegate);
        }

        @Nullable
        @Override
        public VideoBufferInfo readBufferInfo(@NonNull VideoSource delegate) {
            return source.readBufferInfo(delegate);
        }

        @Override
        public void open(@NonNull VideoSource delegate) {
            source.open(delegate);
        }

        @Nullable
        @Override
        public VideoBufferInfo readFrame(@NonNull VideoSource delegate, @NonNull ByteBuffer buffer) {
            return source.readFrame(delegate, buffer);
        }

        @Override
        public void close(@NonNull VideoSource delegate) {
            source.close(delegate);
        }

        public VideoSource getSource() {
            return source;
        }
    }
}
