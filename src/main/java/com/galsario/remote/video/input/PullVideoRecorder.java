/*
 * Pulls encoded H.264 or H.265 frames from a VideoSource and feeds them to a recorder in PULL
 * mode. setListener() opens the source and resets the IdrController; readFrame() then sizes the
 * shared buffer from the source format and reads frames until one carries both SPS and PPS, builds
 * the recorder config from them and keeps that frame as pendingInfo. readInfo() emits that pending
 * frame first as a key frame, then reads each later frame into the caller's buffer, rewriting it
 * with NalUtils.insertBeforePattern. Each emitted frame is reported to the IdrController, and
 * readInfo() throws on a null or end-of-stream frame.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.recorder.MediaInput;
import com.galsario.recorder.StreamCallback;
import com.galsario.recorder.StreamInputPuller;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrController;

import java.nio.ByteBuffer;

import nalu.H264Extractor;
import nalu.H265Extractor;
import nalu.NalUtils;
import nalu.NaluExtractor;
import nalu.NaluParser;
import nalu.NaluParserImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullVideoRecorder extends StreamInputPuller<VideoFormat2, VideoBufferInfo2> {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private final VideoSource.VideoSourceDelegate source;
    /**
     * Told about each frame and asked to force an IDR frame while the parameter sets are still
     * missing.
     */
    private final IdrController recorder;

    /**
     * Frame kept by readFrame() once its parameter sets were found; readInfo() sends it first and
     * then clears it.
     */
    private VideoBufferInfo2 pendingInfo;
    /**
     * Frame buffer sized in readFrame() and returned by allocateBuffer(); null until readFrame()
     * has seen a valid format.
     */
    private ByteBuffer buffer;
    /**
     * Result of the previous insertBeforePattern call when it differed from the input, handed back
     * on the next call.
     */
    private ByteBuffer cachedBuffer;

    /**
     * Dimensions the buffer was last sized for; they start at zero, so the first valid format
     * allocates.
     */
    private int width;
    private int height;

    public PullVideoRecorder(VideoSource source, IdrController recorder) {
        super(MediaInput.InputMode.PULL);
        this.source = new VideoSource.VideoSourceDelegate(source);
        this.recorder = recorder;
    }

    @Nullable
    private VideoBufferInfo2 readFrame(@NonNull ByteBuffer buffer) {
        VideoBufferInfo bufferInfo = source.readFrame(source, buffer);
        if (bufferInfo != null) {
            return new VideoBufferInfo2(bufferInfo.flags, bufferInfo.offset, bufferInfo.size, bufferInfo.pts);
        }
        return null;
    }

    @SuppressLint("SwitchIntDef")
    @Nullable
    @Override
    public VideoFormat2 readFrame() {
        // Counts frames across all outer passes, so the IDR request cadence is not reset between
        // attempts.
        int cnt = 0;

        while (!Thread.currentThread().isInterrupted()) {
            VideoFormat videoFormat = source.getFormat(source);
            if (null == videoFormat) {
                return null;
            } else if (videoFormat.width <= 0 || videoFormat.height <= 0) {
                return null;
            }

            // The buffer only grows: it is reallocated when the new area exceeds the old one, at
            // width*height*3/2 bytes, e.g. 1280x720 gives 1382400; a smaller format reuses the
            // larger buffer.
            if (videoFormat.width * videoFormat.height > width * height) {
                buffer = ByteBuffer.allocateDirect(videoFormat.width * videoFormat.height * 3 / 2);
            }

            buffer.clear();
            width = videoFormat.width;
            height = videoFormat.height;

            // This frame becomes the pending frame readInfo() emits first if its parameter sets
            // are found; otherwise the next pass overwrites it.
            pendingInfo = readFrame(buffer);

            // Keep reading frame until SPS/PPS received.
            while (true) {
                // The inner loop body runs once per frame: it either returns the config or breaks
                // to the outer loop, which re-reads the format and reads the next frame.
                cnt++;
                logger.info("wait iframe, read frame cnt:{}", cnt);
                // Every sixth frame without parameter sets (cnt 6, 12, 18, ...) asks the
                // IdrController for an IDR frame.
                if (cnt % 6 == 0) {
                    logger.info("request idr to fetch the latest video i-frame");
                    recorder.forceIdr();
                }

                // Parses what lies between the buffer's position and limit; the copy moves the
                // position to the limit.
                int size = buffer.remaining();
                byte[] data2 = new byte[size];
                buffer.get(data2);
                NaluParser parser = null;
                // codec 0: H.264, 1: H.265
                switch (videoFormat.codec) {
                    case 0:
                        parser = new NaluParserImpl(data2, 0, size, new H264Extractor());
                        break;
                    case 1:
                        parser = new NaluParserImpl(data2, 0, size, new H265Extractor());
                        break;
                }
                ByteBuffer sps = null;
                ByteBuffer pps = null;
                ByteBuffer vps = null;
                // NALU lookup types: 1 = SPS, 2 = PPS, 5 = VPS
                switch (videoFormat.codec) {
                    case 0: {
                        NaluExtractor.Nalu extractSps = parser.findNaluByType(NaluExtractor.NaluType.SPS);
                        NaluExtractor.Nalu extractPps = parser.findNaluByType(NaluExtractor.NaluType.PPS);
                        if (null != extractSps) {
                            byte[] extractSpsArray = extractSps.getHeader();
                            if (extractSpsArray != null) {
                                // Each found set is rebuilt as the start code followed by the NAL
                                // unit's getHeader() bytes, then flipped so it reads from the
                                // start.
                                sps = ByteBuffer.allocate(extractSpsArray.length + NalUtils.startCode.length);
                                sps.put(NalUtils.startCode);
                                sps.put(extractSpsArray);
                                sps.flip();
                            }
                        }
                        if (null != extractPps) {
                            byte[] extractPpsArray = extractPps.getHeader();
                            if (extractPpsArray != null) {
                                pps = ByteBuffer.allocate(extractPpsArray.length + NalUtils.startCode.length);
                                pps.put(NalUtils.startCode);
                                pps.put(extractPpsArray);
                                pps.flip();
                            }
                        }
                    }
                    break;

                    case 1: {
                        NaluExtractor.Nalu extractVps = parser.findNaluByType(NaluExtractor.NaluType.VPS);
                        if (null != extractVps) {
                            byte[] extractVpsArray = extractVps.getHeader();
                            if (extractVpsArray != null) {
                                vps = ByteBuffer.allocate(extractVpsArray.length + NalUtils.startCode.length);
                                vps.put(NalUtils.startCode);
                                vps.put(extractVpsArray);
                                vps.flip();
                            }
                        }
                        NaluExtractor.Nalu extractSps = parser.findNaluByType(NaluExtractor.NaluType.SPS);
                        NaluExtractor.Nalu extractPps = parser.findNaluByType(NaluExtractor.NaluType.PPS);
                        if (null != extractSps) {
                            byte[] extractSpsArray = extractSps.getHeader();
                            if (extractSpsArray != null) {
                                sps = ByteBuffer.allocate(extractSpsArray.length + NalUtils.startCode.length);
                                sps.put(NalUtils.startCode);
                                sps.put(extractSpsArray);
                                sps.flip();
                            }
                        }
                        if (null != extractPps) {
                            byte[] extractPpsArray = extractPps.getHeader();
                            if (extractPpsArray != null) {
                                pps = ByteBuffer.allocate(extractPpsArray.length + NalUtils.startCode.length);
                                pps.put(NalUtils.startCode);
                                pps.put(extractPpsArray);
                                pps.flip();
                            }
                        }
                    }
                    break;
                }

                // Only SPS and PPS decide success; vps stays null for H.264 and is optional for
                // H.265.
                if ((null != sps) && (null != pps)) {
                    logger.trace("sps:{}", sps);
                    logger.trace("pps:{}", pps);

                    return VideoRecorderConverters.toRecorderConfig(videoFormat, sps, pps, vps);
                } else {
                    break;
                }
            }
        }
        // Reached only when the thread is interrupted, since the inner loop otherwise returns or
        // breaks back into the outer one.
        return null;
    }

    @Override
    public synchronized void close() {
        logger.trace("+");
        source.close(source);
        super.close();
        logger.trace("-");
    }

    @Override
    public synchronized void setListener(@NonNull StreamCallback<VideoFormat2, VideoBufferInfo2> listener) {
        super.setListener(listener);
        // The source is opened here rather than in the constructor, so each new listener starts a
        // fresh read session with a reset IDR state.
        source.open(source);
        recorder.reset();
    }

    @Override
    protected ByteBuffer allocateBuffer() {
        // The same object readFrame() filled holds the pending frame that readInfo() rewrites.
        return buffer;
    }

    @Nullable
    @Override
    public VideoBufferInfo2 readInfo(@NonNull ByteBuffer buffer) throws IllegalStateException {
        // First call after readFrame(): the pending frame is still in this.buffer and is emitted
        // without reading a new one.
        if (this.pendingInfo != null) {
            // A result that differs from this.buffer is kept in cachedBuffer and passed back on
            // the next call.
            final ByteBuffer adjusted = NalUtils.insertBeforePattern(this.buffer, NalUtils.startCode, 0, (byte) 1, 2, cachedBuffer);
            if (adjusted != this.buffer) {
                cachedBuffer = adjusted;
            }

            VideoBufferInfo2 info = null;
            if (adjusted != null) {
                if (adjusted != buffer) {
                    buffer.clear();
                    buffer.put(adjusted);
                    buffer.flip();
                }
                // The pending frame goes out with flag 1 (key frame), offset 0 and its own pts; if
                // insertBeforePattern returned null, info stays null.
                info = new VideoBufferInfo2(1, 0, buffer.remaining(), this.pendingInfo.pts);
            }
            this.pendingInfo = null;
            // Reported as a key frame regardless of the flags the source gave that frame.
            recorder.onFrame(true);

            return info;
        } else {
            // Later calls read straight into the caller's buffer and apply the same rewrite and
            // caching as the pending path.
            VideoBufferInfo2 readInfo = readFrame(buffer);
            if (readInfo != null) {
                final ByteBuffer adjusted = NalUtils.insertBeforePattern(buffer, NalUtils.startCode, 0, (byte) 1, 2, cachedBuffer);
                if (adjusted != buffer) {
                    cachedBuffer = adjusted;
                }
                if (adjusted != buffer && adjusted != null) {
                    buffer.clear();
                    buffer.put(adjusted);
                    buffer.flip();
                    // Offset becomes 0 because the rewritten data was copied to the start of the
                    // buffer; flags and pts are kept.
                    readInfo = new VideoBufferInfo2(readInfo.flags, 0, buffer.remaining(), readInfo.pts);
                }
                // The IdrController hears of a key frame only when flags equal exactly 1, so a key
                // frame with other bits also set counts as a non-key frame.
                recorder.onFrame(readInfo.flags == 1);
            }
            // Any frame with the end-of-stream bit (4) set counts as end of stream, and a null frame also throws.
            if (readInfo == null || (readInfo.flags & 4) != 0) {
                // An end-of-stream frame has already been reported to the IdrController by this
                // point; null and EOS both end the pull with this exception.
                throw new IllegalStateException("VideoBuffer EOS");
            }
            return readInfo;
        }
    }
}
