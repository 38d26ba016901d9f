/*
 * Describes a video source that yields one format and then a series of buffers, with open and
 * close around its use. DelegatingInput forwards each of these calls to an optional wrapped
 * source. When no source is wrapped, reads return null and open and close do nothing. CallSuper
 * marks every override as needing to call the forwarding version.
 */
package com.galsario.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface InputSource2 {

    enum InputMode {
        PUSH,
        PULL
    }

    /**
     * Read out {@link Decoder.VideoFormat} of current source
     *
     * @return {@link Decoder.VideoFormat} corresponding to current source
     */
    @Nullable
    Decoder.VideoFormat readFormat() throws IllegalStateException;

    /**
     * Read video buffer from current source.
     *
     * @param buffer the input buffer for video information
     * @return video buffer information
     */
    @Nullable
    Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer buffer) throws IllegalStateException;

    void close();

    void open();

    class DelegatingInput implements InputSource2 {
        @Nullable
        private InputSource2 delegate;

        /**
         * The delegate may be null. Because the field is private and set only here, the wrapped
         * source cannot change after construction.
         */
        public DelegatingInput(InputSource2 delegate) {
            this.delegate = delegate;
        }

        @Override
        @androidx.annotation.CallSuper
        public Decoder.VideoFormat readFormat() throws IllegalStateException {
            // A null result is the same as what a source with no format returns, so callers cannot
            // tell the two apart.
            return (delegate != null) ? delegate.readFormat() : null;
        }

        @Override
        @androidx.annotation.CallSuper
        public Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer buffer) throws IllegalStateException {
            return (delegate != null) ? delegate.readBuffer(buffer) : null;
        }

        @Override
        @androidx.annotation.CallSuper
        public void close() {
            if (delegate != null) {
                delegate.close();
            }
        }

        @Override
        @androidx.annotation.CallSuper
        public void open() {
            if (delegate != null) {
                delegate.open();
            }
        }

    }
}
