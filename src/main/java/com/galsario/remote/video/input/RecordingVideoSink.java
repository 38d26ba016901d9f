/*
 * Passes pushed video frames to a wrapped FrameListener for decoding, gating on key frames.
 * onFormat() stores the new format and clears the gate; the next onBuffer() converts and announces
 * it, sends a zero-size marker frame if it differs from the previous format, then drops frames
 * until a key or codec-config frame, resetting the IdrController once and pausing it when such a
 * frame arrives.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.IdrController;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.video.Decoder;
import com.galsario.video.FrameListener;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingVideoSink extends FrameListener.ForwardingFrameListener implements VideoSink {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final IdrController recorder;

    /**
     * Keeps the IdrController reset to once per format while frames are being dropped.
     */
    private boolean resetPending = false;
    private boolean keyFrameSeen = false;

    private VideoFormat pendingFormat;
    private Decoder.VideoFormat currentFormat;
    /**
     * Format active before the last onFormat(); compared with the new one to decide whether a
     * change marker is sent.
     */
    private Decoder.VideoFormat lastFormat;

    public RecordingVideoSink(FrameListener listener, IdrController recorder) {
        super(listener);
        this.recorder = recorder;
    }

    @Override
    public void onFormat(int stepId, @NonNull VideoFormat videoFormat) {
        logger.trace("format:{}", videoFormat);
        pendingFormat = videoFormat;
        // Two onFormat() calls with no buffer between them move null into lastFormat, so no marker
        // is sent for that change.
        lastFormat = currentFormat;
        currentFormat = null;
        resetPending = false;
        keyFrameSeen = false;
    }

    @Override
    public void onBuffer(int stepId, @NonNull VideoBufferInfo info, ByteBuffer output) {
        if (null == info || info.hasFlag(4)) {
            throw new IllegalStateException("VideoBuffer EOS");
        }

        if (pendingFormat != null) {
            currentFormat = VideoConverter.toDecoderFormat(pendingFormat);
            onFormatChanged(currentFormat);
            pendingFormat = null;
        }
        if (currentFormat != null) {
            Decoder.VideoBufferInfo newInfo = VideoConverter.toDecoderBufferInfo(info);
            // On a format change, send an end-of-stream buffer first
            if ((lastFormat != null) && !ObjectsExt.nullSafeEquals(currentFormat, lastFormat)) {
                // Updating lastFormat first means the marker goes out once per change, not on
                // every frame.
                lastFormat = currentFormat;
                Decoder.VideoBufferInfo eosInfo = new Decoder.VideoBufferInfo(Decoder.BUFFER_FLAG_PARTIAL_FRAME, 0, 0, 0L);
                onFrame(eosInfo, null);
            }

            if (newInfo.hasFlag(Decoder.BUFFER_FLAG_KEY_FRAME) || newInfo.hasFlag(Decoder.BUFFER_FLAG_CODEC_CONFIG)) {
                // key frame
                onFrame(newInfo, output);

                // The controller is paused on every key or codec-config frame, not only the first
                // one.
                recorder.pause();
                keyFrameSeen = true;
            } else if (keyFrameSeen) {
                onFrame(newInfo, output);
            } else {
                // Drop frames until the first key frame
                if (!resetPending) {
                    recorder.reset();
                    resetPending = true;
                }
                // Each dropped frame is still counted as a non-key frame.
                recorder.onFrame(false);
            }
        } else {
            // No format announced yet, so the frame is dropped.
            recorder.onFrame(false);
        }
    }
}
