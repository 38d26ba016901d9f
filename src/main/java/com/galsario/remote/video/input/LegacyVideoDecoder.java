/*
 * Adapts a VideoSource to the decoder's InputSource2 interface, but holds back frames until the
 * stream carries its parameter sets. readFormat() stores the converted format, and the first
 * readBuffer() calls then read and drop frames until one holds both SPS and PPS NAL units for the
 * codec; after that, frames are forwarded directly. open() clears this state so each session
 * starts gated again.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;
import com.galsario.video.InputSource2;

import java.nio.ByteBuffer;

import nalu.H264Extractor;
import nalu.H265Extractor;
import nalu.NaluExtractor;
import nalu.NaluParser;
import nalu.NaluParserImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 包裹VideoSource, 適用於video decoder
 */
@Deprecated
public class LegacyVideoDecoder implements InputSource2 {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private final VideoSource.VideoSourceDelegate source;
    /**
     * Format stored by the last readFormat(); null before it and after open(), in which case the
     * gating loop stops after one frame.
     */
    private Decoder.VideoFormat format;
    /**
     * Set once a frame with both SPS and PPS is seen; from then on readBuffer() skips parsing.
     */
    private boolean configured;

    public LegacyVideoDecoder(VideoSource source) {
        this.source = new VideoSource.VideoSourceDelegate(source);
    }

    @Nullable
    private Decoder.VideoBufferInfo readFrame(@NonNull ByteBuffer buffer) {
        VideoBufferInfo bufferInfo = source.readFrame(source, buffer);
        return VideoConverter.toDecoderBufferInfo(bufferInfo);
    }

    @Override
    public Decoder.VideoFormat readFormat() {
        VideoFormat fmt = source.getFormat(source);
        format = VideoConverter.toDecoderFormat(fmt);
        logger.trace("decoder's video format:{}", format);
        return format;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public Decoder.VideoBufferInfo readBuffer(@NonNull ByteBuffer buffer) {
        Decoder.VideoBufferInfo bufferInfo = null;
        if (!configured) {
            // If readFormat() has not run, fmt is null, so the first frame read is returned
            // unchecked and configured stays false, making the next call repeat this.
            final Decoder.VideoFormat fmt = format;
            int cnt = 0;
            // Keep reading frames until both SPS and PPS are found
            while (!Thread.currentThread().isInterrupted()) {
                buffer.clear();
                bufferInfo = readFrame(buffer);
                cnt++;
                logger.warn("wait for iframe, read frame cnt:{}", cnt);
                if (null == bufferInfo || bufferInfo.size <= 0 || null == fmt) {
                    break;
                }
                boolean hasSps = false;
                boolean hasPps = false;

                // The NAL parser works on a byte array, so the frame payload is copied out of the
                // buffer first.
                byte[] data = new byte[bufferInfo.size];
                buffer.get(data);
                NaluParser parser = null;
                // codec 0: H.264, 1: H.265
                switch (fmt.codec) {
                    case 0:
                        parser = new NaluParserImpl(data, 0, bufferInfo.size, new H264Extractor());
                        hasSps = parser.findNaluByType(NaluExtractor.NaluType.SPS) != null;
                        hasPps = parser.findNaluByType(NaluExtractor.NaluType.PPS) != null;
                        break;
                    case 1:
                        parser = new NaluParserImpl(data, 0, bufferInfo.size, new H265Extractor());

                        parser.findNaluByType(NaluExtractor.NaluType.VPS);

                        hasSps = parser.findNaluByType(NaluExtractor.NaluType.SPS) != null;
                        hasPps = parser.findNaluByType(NaluExtractor.NaluType.PPS) != null;
                        break;
                }
                // A frame lacking either set is dropped and the loop reads the next one into the
                // cleared buffer; the qualifying frame is returned so the decoder sees the
                // parameter sets first. An interrupt ends the loop with the last frame read.
                if (hasSps && hasPps) {
                    configured = true;
                    break;
                }
            }
        } else {
            bufferInfo = readFrame(buffer);
        }
        return bufferInfo;
    }

    public VideoSource getSource() {
        return source.getSource();
    }

    @Override
    public synchronized void close() {
        logger.trace("+");
        source.close(source);
        logger.trace("-");
    }

    @Override
    public synchronized void open() {
        logger.trace("");
        source.open(source);
        // Reopening restarts the SPS/PPS wait and requires readFormat() again before the gate can
        // open.
        configured = false;
        format = null;
    }

}
