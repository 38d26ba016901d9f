/*
 * A deprecated InputSource2 that reads the video format and frame buffers for one decoder index of
 * a native session through JNILib2. open() and close() do nothing. readFormat asks the native
 * layer to fill a VideoFormat and converts it, returning null when the format is reported as
 * unsupported. readBuffer lets the native call fill the caller's ByteBuffer and copies flags,
 * offset, size and pts into a Decoder.VideoBufferInfo.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.JNILib2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.VideoConverter;
import com.galsario.video.Decoder;
import com.galsario.video.InputSource2;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class JniVideoDecoder implements InputSource2 {
    private final Logger log = LoggerFactory.getLogger("ST-Video");
    private final long sessionHandle;
    private final JNILib2 jni;
    private final int decoderIndex;

    public JniVideoDecoder(long sessionHandle, JNILib2 jni, int index) {
        this.sessionHandle = sessionHandle;
        this.jni = jni;
        this.decoderIndex = index;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {

    }

    @Override
    public Decoder.VideoFormat readFormat() {
        log.trace("+");
        VideoFormat videoFormat = new VideoFormat();
        // The native call both fills videoFormat and reports whether it is supported. The filled
        // object is converted only when the call returns true.
        boolean result = this.jni.isVideoFormatSupported(this.sessionHandle, videoFormat, this.decoderIndex);

        Decoder.VideoFormat format = (result) ? VideoConverter.toDecoderFormat(videoFormat) : null;
        log.trace("-, videoFormat:{}", format);
        return format;
    }

    @Override
    public Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer into) {
        VideoBufferInfo videoBufferInfo = new VideoBufferInfo();
        this.jni.readVideoBuffer(this.sessionHandle, into, videoBufferInfo, this.decoderIndex);
        return new Decoder.VideoBufferInfo(videoBufferInfo.flags, videoBufferInfo.offset, videoBufferInfo.size, videoBufferInfo.pts);
    }
}
