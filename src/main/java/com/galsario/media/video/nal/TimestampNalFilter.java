/*
 * Overwrites the timestamp of each NAL unit except SPS and PPS with a synthetic clock that
 * advances by one frame duration per unit.
 */
package com.galsario.media.video.nal;

import java.nio.ByteBuffer;

public class TimestampNalFilter extends NalFilter.DelegatingNalFilter {

    private long frameDurationUs;
    private long currentTimeUs;

    public TimestampNalFilter(NalFilter out, int frameRate) {
        super(out);
        setFrameRate(frameRate);
    }

    @Override
    public FilterResult filter(NalParser.NalUnit nal, ByteBuffer bb, int pos, int len) {
        FilterResult result = super.filter(nal, bb, pos, len);

        if (nal != null) {
            if ((nal.type != NalParser.NalType.NAL_PPS && nal.type != NalParser.NalType.NAL_SPS)) {
                // The first unit gets one frame duration, not zero: at 30 fps the stamps are
                // 33333, 66666 and so on. Each slice of a picture advances the clock by one step.
                nal.timestamp = currentTimeUs + frameDurationUs;
                currentTimeUs += frameDurationUs;
            }
        }

        return result;
    }

    public TimestampNalFilter setFrameRate(int frameRate) {
        // The duration is truncated to whole microseconds, and a frame rate of zero or less gives
        // 0, so later stamps stop advancing.
        frameDurationUs = frameRate > 0 ? (long) ((1. / frameRate) * 1E6) : 0;
        return this;
    }
}
