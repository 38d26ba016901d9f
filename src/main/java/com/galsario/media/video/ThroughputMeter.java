/*
 * Passes every encoder output callback on to the wrapped listener, then measures throughput in
 * windows of a little over one second. When a window closes, its frame and byte counts are
 * averaged into fps and bytes per second. These are logged at most once per log interval.
 */
package com.galsario.media.video;

import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThroughputMeter extends VideoEncoder.ForwardingListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Media");

    private static final int DEFAULT_INTERVAL_SECONDS = 10;
    private long logIntervalMillis;
    private long lastLogMillis;

    private long windowStartMillis;
    private long windowFrames;
    private long windowBytes;
    private long avgBytesPerSecond;
    private long fps;

    public ThroughputMeter(VideoEncoder.OutputListener cb) {
        this(cb, DEFAULT_INTERVAL_SECONDS);
    }

    public ThroughputMeter setIntervalSeconds(int intervalSeconds) {
        this.logIntervalMillis = TimeUnit.SECONDS.toMillis(intervalSeconds);
        return this;
    }

    public ThroughputMeter(VideoEncoder.OutputListener cb, int intervalSeconds) {
        super(cb);
        LOG.trace("cb:{} interval:{}",cb, intervalSeconds);
        setIntervalSeconds(intervalSeconds);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Clears every counter, so the next stream is measured from scratch.
        avgBytesPerSecond = fps = windowBytes = windowFrames = windowStartMillis = lastLogMillis = 0;
    }

    @Override
    public void onFrame(ByteBuffer buf, long ts, boolean keyFrame) {
        super.onFrame(buf, ts, keyFrame);
        // A null buffer counts as a frame of zero bytes.
        final int sz = (buf != null ? buf.remaining() : 0);
        final long now = System.currentTimeMillis();
        final long oneSecondMillis = TimeUnit.SECONDS.toMillis(1);
        // Because windowStartMillis starts at 0, the first frame always closes an empty window.
        if (windowStartMillis + oneSecondMillis < now) {
            windowStartMillis = now;
            // Averages with the previous value: fps 30 followed by a window of 20 gives 25. When
            // the previous value is 0, the window count is taken as it is.
            fps = fps != 0 ? (fps + windowFrames) / 2 : windowFrames;
            avgBytesPerSecond = avgBytesPerSecond != 0 ? (avgBytesPerSecond + windowBytes) / 2 : windowBytes;
            windowFrames = windowBytes = 0;
            if (lastLogMillis + logIntervalMillis < now) {
                lastLogMillis = now;
                // Dividing by 1024 and then 128 turns bytes per second into megabits using 2^20,
                // so 262,144 B/s prints as 2.000.
                LOG.info("OutputId {} - {} FPS {} Mbps", "0x" + Integer.toHexString(hashCode()), fps, String.format(Locale.US, "%.3f", avgBytesPerSecond / 1024f / 128f));
            }
        }
        windowFrames++;
        windowBytes += sz;
    }

    @VisibleForTesting
    public long getAvgBytesPerSecond() {
        return avgBytesPerSecond;
    }

    @VisibleForTesting
    public long getFps() {
        return fps;
    }
}
