/*
 * Passes each decoded frame on to the wrapped listener and then, when a timestamp callback was
 * given, reports that frame's presentation timestamp to it, so frame timing is seen after the
 * renderer has the frame.
 */
package com.galsario.remote.video.output;

import com.galsario.remote.video.TimestampCallback;
import com.galsario.video.Decoder;
import com.galsario.video.VideoListener;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameTimeReporter extends VideoListener.ForwardingVideoListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Video");
    private final TimestampCallback ptsListener;

    public FrameTimeReporter(VideoListener videoListener, TimestampCallback frameTimeListener) {
        super(videoListener);
        ptsListener = frameTimeListener;
    }

    @Override
    public void onFrame(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        super.onFrame(decoder, info, buffer);
        // Without a callback or buffer info nothing is reported, but the frame has already been
        // forwarded either way.
        if (ptsListener != null && info != null) {
            ptsListener.onFrameTime(info.pts);
        }
    }
}
