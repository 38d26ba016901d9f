/*
 * Maps incoming timestamps onto a timeline measured from baseTime, keeps results increasing, and
 * stores the latest one in lastPts, which last returns; offset is always zero here.
 */
package com.galsario.recorder;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimestampGenerator implements PtsClock {

    private final Logger log = LoggerFactory.getLogger("ST-Video");

    private final long baseTime;
    private final long startTime;
    private final long offset;

    private long lastPts;

    public TimestampGenerator(long baseTime) {
        this.baseTime = baseTime;
        this.startTime = System.nanoTime();
        this.offset = 0;
        this.lastPts = 0;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public long getBaseTime() {
        return baseTime;
    }

    @Override
    public long get(long pts) throws IllegalArgumentException {
        long result;
        long timeOffset = pts - baseTime;
        // A pts of zero, or one equal to baseTime, falls back to the microseconds elapsed since
        // construction, taken from nanoTime divided by 1000.
        if (timeOffset != 0 && pts != 0) {
            if (timeOffset < 0) {
                log.warn("Correct streaming timestamp to make pts in chronological order");
                result = lastPts + TimeUnit.MILLISECONDS.toMicros(1);
            } else {
                result = timeOffset + offset;
                // A result that is not above the previous one is raised to lastPts plus 1000
                // microseconds; with baseTime 5000, lastPts 9000 and pts 12000, 7000 becomes
                // 10000.
                if (result <= lastPts) {
                    log.trace("Correct streaming timestamp to make pts in chronological order");
                    result = lastPts + TimeUnit.MILLISECONDS.toMicros(1);
                }
            }
        } else {
            result = offset + (System.nanoTime() - startTime) / 1000;
        }
        return lastPts = result;
    }

    @Override
    public long last() {
        return lastPts;
    }
}
