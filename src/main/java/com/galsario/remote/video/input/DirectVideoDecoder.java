/*
 * Adapts a VideoSource to the decoder's InputSource2 interface without adding state: each call
 * goes through a VideoSourceDelegate wrapper, and VideoConverter turns its result into decoder
 * types. Unlike LegacyVideoDecoder it does no parameter-set gating, so each frame read is passed
 * on as is.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;
import com.galsario.video.InputSource2;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 包裹VideoSource, 直接代理，適用於video decoder
 */
@Deprecated
public class DirectVideoDecoder implements InputSource2 {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    /**
     * Wrapper around the given source; the wrapper itself is also passed as the delegate argument
     * on each call.
     */
    private final VideoSource.VideoSourceDelegate source;

    public DirectVideoDecoder(VideoSource source) {
        this.source = new VideoSource.VideoSourceDelegate(source);
    }

    @Override
    public Decoder.VideoFormat readFormat() {
        VideoFormat fmt = source.getFormat(source);
        return VideoConverter.toDecoderFormat(fmt);
    }

    @Override
    public Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer buffer) {
        VideoBufferInfo bufferInfo = source.readFrame(source, buffer);
        return VideoConverter.toDecoderBufferInfo(bufferInfo);
    }

    public VideoSource getSource() {
        return source.getSource();
    }

    @Override
    public void close() {
        logger.trace("");
        source.close(source);
    }

    @Override
    public void open() {
        logger.trace("");
        source.open(source);
    }

}
