/*
 * Passes frames on to the next sink and measures frame rate and bitrate over one-second windows,
 * logging them at a set interval (10 seconds by default). Each finished window is blended into a
 * running average by halving its sum with the previous average. End of stream clears every
 * counter, so a new stream starts from zero.
 */
package com.galsario.media.video;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FpsMonitor extends EncodedFrameSink.DelegatingFrameSink {
    private final static Logger logger = LoggerFactory.getLogger("ST-Media");

    private final static int DEFAULT_INTERVAL_SECONDS = 10;

    private long windowStartMillis;
    private long logIntervalMillis;
    private long lastLogMillis;
    private long bytesInWindow;
    private long averageBytes;
    private long framesInWindow;
    private long averageFrames;

    public FpsMonitor(EncodedFrameSink out) {
        this(out, DEFAULT_INTERVAL_SECONDS);
    }

    public FpsMonitor(EncodedFrameSink out, int intervalSeconds) {
        super(out);
        logger.trace("out:{} interval:{}", out, intervalSeconds);
        setInterval(intervalSeconds);
    }

    @Override
    public void onEndOfStream() {
        super.onEndOfStream();
        bytesInWindow = 0L;
        averageBytes = 0L;
        framesInWindow = 0L;
        averageFrames = 0L;
        windowStartMillis = 0L;
        lastLogMillis = 0L;
    }

    @Override
    public void onFrame(ByteBuffer bb, int offset, int size, long timestamp, int flags) {
        super.onFrame(bb, offset, size, timestamp, flags);

        final long now = System.currentTimeMillis();
        // A window closes on the first frame that arrives more than 1000 ms after it started.
        // Because windowStartMillis starts at 0, the very first frame closes an empty window.
        if (windowStartMillis + TimeUnit.SECONDS.toMillis(1) < now) { // Window for 1 second
            windowStartMillis = now;
            // Previous average 30 and a window of 20 give 25. While the average is 0, the window's
            // count is taken as it is.
            averageFrames = averageFrames != 0L ? (averageFrames + framesInWindow) / 2L : framesInWindow;
            averageBytes = averageBytes != 0L ? (averageBytes + bytesInWindow) / 2L : bytesInWindow;
            framesInWindow = 0L;
            bytesInWindow = 0L;

            if (lastLogMillis + logIntervalMillis < now) {
                lastLogMillis = now;
                // Bytes divided by 131072 equal bits divided by 2^20, so 262,144 bytes per second
                // logs as 2.000 Mbps.
                logger.info("OutputId 0x{} - {} FPS {} Mbps", Integer.toHexString(hashCode()), averageFrames, String.format(Locale.US, "%.3f", (float) averageBytes / (1024L * 128L)));
            }
        }

        ++framesInWindow;
        // The frame is counted after any rollover, so the frame that closes a window is the first
        // one of the new window.
        bytesInWindow += size;
    }

    @androidx.annotation.VisibleForTesting
    public long getAverageBytes() {
        return averageBytes;
    }

    @androidx.annotation.VisibleForTesting
    public long getAverageFrames() {
        return averageFrames;
    }

    public FpsMonitor setInterval(int intervalSeconds) {
        // An interval of 0 logs at every window rollover.
        logIntervalMillis = TimeUnit.SECONDS.toMillis(intervalSeconds);
        return this;
    }
}
