/*
 * Receives encoded frames pushed through the VideoSink callbacks and forwards them to the recorder
 * in PUSH mode. onFormat() records a new stream format and marks it changed; the next onBuffer()
 * calls parse each frame for SPS and PPS (plus VPS for H.265), dropping frames until both are
 * present, then announce the recorder config via onFormat3() and forward that frame flagged as a
 * key frame. Later frames are rewritten with NalUtils.insertBeforePattern and passed to onFrame().
 * Each buffer, forwarded or dropped, is reported to the IdrController.
 */
package com.galsario.remote.video.input;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.galsario.recorder.MediaInput;
import com.galsario.recorder.StreamCallback;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.utils.ObjectsExt;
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

public class PushVideoRecorder extends AbstractVideoRecorder {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private final IdrController recorder;
    /**
     * IDR interval the controller had at construction; setListener() restores it, since forwarding
     * frames switches the interval to 300.
     */
    private final int bufferSize;

    private VideoFormat format;
    /**
     * Recorder config built from the current format's parameter sets; while null, incoming frames
     * are dropped.
     */
    private VideoFormat2 outputFrame;
    /**
     * Result of the last insertBeforePattern call when it differed from the input, passed back on
     * the next call.
     */
    private ByteBuffer buffer;
    /**
     * True from a new format until a frame with both SPS and PPS arrives.
     */
    private boolean formatChanged;

    public PushVideoRecorder(IdrController recorder) {
        super(MediaInput.InputMode.PUSH);
        this.recorder = recorder;
        this.bufferSize = recorder.getInterval();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public synchronized void setListener(@NonNull StreamCallback<VideoFormat2, VideoBufferInfo2> listener) {
        // Each new listener starts with a reset IDR controller, the original interval and no
        // format, so frames are dropped until onFormat() and a frame with parameter sets arrive.
        super.setListener(listener);
        recorder.reset();
        recorder.setInterval(bufferSize);
        format = null;
        outputFrame = null;
        formatChanged = false;
    }

    @Override
    public void onFormat(int stepId, @NonNull VideoFormat videoFormat) {
        if (isStopped()) {
            return;
        }
        // A format equal to the current one is ignored, so a repeated announcement keeps the
        // current config and does not restart parameter-set parsing.
        if (!ObjectsExt.nullSafeEquals(format, videoFormat)) {
            format = videoFormat;
            outputFrame = null;
            formatChanged = true;
            logger.trace("streamFmt:{}, recorderFmt:{}", videoFormat, outputFrame);
        } else {
            logger.trace("Skip the duplicated video format");
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onBuffer(int stepId, @NonNull VideoBufferInfo videoBufferInfo, ByteBuffer data) {
        if (isStopped()) {
            return;
        }
        if ((null == videoBufferInfo) || videoBufferInfo.hasFlag(4)) {
            throw new IllegalStateException("VideoBuffer EOS");
        }

        boolean spsReplaced = false;
        if (format != null && formatChanged) {
            int size = data.remaining();
            byte[] data2 = new byte[size];
            // Copying out for the parser moves data's position to its limit; the fallback path
            // below rewinds it.
            data.get(data2);
            NaluParser parser = null;
            // codec 0: H.264, 1: H.265
            switch (format.codec) {
                case 0: {
                    parser = new NaluParserImpl(data2, 0, size, new H264Extractor());
                }
                break;
                case 1: {
                    parser = new NaluParserImpl(data2, 0, size, new H265Extractor());
                }
                break;
            }
            ByteBuffer sps = null;
            ByteBuffer pps = null;
            ByteBuffer vps = null;
            // NALU lookup types: 1 = SPS, 2 = PPS, 5 = VPS
            switch (format.codec) {
                case 0: {
                    NaluExtractor.Nalu extractSps = parser.findNaluByType(1);
                    NaluExtractor.Nalu extractPps = parser.findNaluByType(2);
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

                case 1: {
                    NaluExtractor.Nalu extractVps = parser.findNaluByType(5);
                    if (null != extractVps) {
                        byte[] extractVpsArray = extractVps.getHeader();
                        if (extractVpsArray != null) {
                            vps = ByteBuffer.allocate(extractVpsArray.length + NalUtils.startCode.length);
                            vps.put(NalUtils.startCode);
                            vps.put(extractVpsArray);
                            vps.flip();
                        }
                    }
                    NaluExtractor.Nalu extractSps = parser.findNaluByType(1);
                    NaluExtractor.Nalu extractPps = parser.findNaluByType(2);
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

            // Without both sets the frame is dropped and formatChanged stays true, so the next
            // buffer is parsed again.
            if ((null == sps) || (null == pps)) {
                logger.trace("non sps/psp");
                recorder.onFrame(false);
                return;
            }

            logger.trace("sps:{}", sps);
            logger.trace("pps:{}", pps);

            // The config, built from the format and the start-code-prefixed sets, is sent before
            // this frame so the recorder is configured before any data reaches it.
            outputFrame = VideoRecorderConverters.toRecorderConfig(format, sps, pps, vps);
            onFormat3(outputFrame);
            formatChanged = false;
            spsReplaced = true;
        }

        if (outputFrame != null) {
            // A null result falls back to forwarding the original data.
            ByteBuffer adjusted = NalUtils.insertBeforePattern(data, NalUtils.startCode, 0, (byte) 1, 2, buffer);
            if (adjusted != data) {
                buffer = adjusted;
            }

            int flags = videoBufferInfo.flags;
            if (spsReplaced) {
                // E.g. incoming flags 0 become 1 on the frame that carried the new parameter sets,
                // even if the source did not mark it as a key frame.
                flags |= 1;
            }

            if (adjusted != null) {
                VideoBufferInfo2 newInfo
                        = new VideoBufferInfo2(flags, 0, adjusted.remaining(), videoBufferInfo.pts);
                onFrame(newInfo, adjusted);
            } else {
                VideoBufferInfo2 newInfo
                        = new VideoBufferInfo2(flags, 0, videoBufferInfo.size, videoBufferInfo.pts);
                // Rewind undoes the position change from the parameter-set copy, and the source's
                // original size is used.
                data.rewind();
                onFrame(newInfo, data);
            }

            // Reports the source's own key-frame flag, not the forced one, then sets the IDR
            // interval to 300 once frames flow.
            recorder.onFrame(videoBufferInfo.hasFlag(1));
            recorder.setInterval(300);
        } else {
            // No config yet: the frame is dropped and counted as a non-key frame.
            recorder.onFrame(false);
        }
    }
}
