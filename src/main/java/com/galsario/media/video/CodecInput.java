package com.galsario.media.video;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Supplies the decoder with the stream format and encoded buffers. A null buffer info means end of
 * stream.
 */
public interface CodecInput {
    enum InputMode {
        PUSH, PULL
    }

    /**
     * Called when opening the stream
     */
    void open();

    /**
     * Return the video format of input stream
     * @return null if format is not yet available
     * @throws IllegalStateException when format parse failed
     */
    @Nullable
    Decoder.VideoFormat getFormat() throws IllegalStateException;

    /**
     * Logic should use buffer to parse data and put the data start offset
     * and data size into VideoBufferInfo
     *
     * @param buffer    need to fill in video stream data
     * @return Buffer info of this data can be decoded or success or null on EOS.
     *
     * @throws IllegalStateException when read data failed
     */
    @Nullable
    Decoder.VideoBufferInfo readBufferInfo(@NonNull ByteBuffer buffer) throws IllegalStateException;

    /**
     * Called when the stream ends
     */
    void close();

    /**
     * Forwards every call to the wrapped input. With a null delegate, getFormat() and
     * readBufferInfo() return null, so readers see no format or end of stream, and open() and
     * close() do nothing. Subclasses overriding these must call super to keep forwarding.
     */
    class DelegatingCodecInput implements CodecInput {
        @Nullable
        private CodecInput delegate;
        public DelegatingCodecInput(CodecInput codecInput) {
            delegate = codecInput;
        }

        @Override
        @CallSuper
        public Decoder.VideoFormat getFormat() throws IllegalStateException {
            Decoder.VideoFormat format = null;
            if (delegate != null) {
                format = delegate.getFormat();
            }
            return format;
        }

        @Override
        @CallSuper
        public Decoder.VideoBufferInfo readBufferInfo(@NonNull ByteBuffer buffer) throws IllegalStateException {
            Decoder.VideoBufferInfo info = null;
            if (delegate != null) {
                info = delegate.readBufferInfo(buffer);
            }
            return info;
        }

        @Override
        @CallSuper
        public void close() {
            if (delegate != null) {
                delegate.close();
            }
        }

        @Override
        @CallSuper
        public void open() {
            if (delegate != null) {
                delegate.open();
            }
        }
    }
}
