/*
 * Averages quality samples over a sliding window and reports the average to a listener once the
 * window is full. start moves the detector from IDLE or STOPPED to RUNNING and records a start
 * time and a warm-up period in milliseconds. onSample discards samples until that period has
 * passed, then adds each to an IntegerWindow of sampleSize entries. stop clears the window so the
 * next run begins empty.
 */
package com.galsario.remote.detector;

import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultQualityDetector implements QualityDetector, SampleSource.SampleListener {

    private final Logger logger = LoggerFactory.getLogger("ST-Quality");

    public static final int STATE_IDLE    = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;

    /**
     * Holds the newest sampleSize samples; entries equal to IntegerWindow.UNSET_VALUE stay in the
     * window but are left out of the average.
     */
    private final IntegerWindow history;

    private QualityListener listener;
    private int state;
    private long startTime;
    private long period;

    public DefaultQualityDetector() {
        this(10);
    }

    /**
     * Rejects a sampleSize of zero or less; the no-argument constructor uses 10.
     */
    public DefaultQualityDetector(int sampleSize) {
        super();
        if (sampleSize <= 0) {
            throw new IllegalArgumentException("IllegalArgument \"period\" should larger than 0");
        }
        history = new IntegerWindow(sampleSize);
        state = STATE_IDLE;
    }

    @Override
    public synchronized void start(QualityListener listener, long period) {
        logger.trace("+, {}", state);
        // A second start while RUNNING is ignored, keeping the first listener, start time and
        // period.
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            return;
        }
        state = STATE_RUNNING;
        // Compared in onSample with the milliseconds elapsed since start, so 0 means no warm-up.
        this.period = period;
        this.startTime = System.currentTimeMillis();
        this.listener = listener;

        logger.trace("-");
    }

    @Override
    public synchronized void start(QualityListener listener) {
        start(listener, 0);
    }

    @Override
    public void onSample(int sample) {
        if (state == STATE_RUNNING) {
            // Check if it's in the period which needs to capture the quality
            if (System.currentTimeMillis() - startTime >= period) {
                history.add(sample);
                // When the window is full, report the average quality
                if (history.isFull() && listener != null) {
                    // Once full, the window reports again on each further sample. Example: with
                    // sampleSize 10 the first report comes on the tenth accepted sample, with 10
                    // as the sample size.
                    final Integer quality = history.average();
                    // The average is null when every entry is UNSET_VALUE, and then nothing is
                    // reported.
                    if (quality != null) {
                        listener.onQuality(quality, history.size());
                    }
                }
            }
        }
    }

    @VisibleForTesting
    public int getState() {
        return state;
    }

    @Override
    public synchronized void stop() {
        logger.trace("+, {}", state);
        // Only a running detector is stopped; the listener stays set, but onSample ignores samples
        // outside RUNNING.
        if (state != STATE_RUNNING) {
            return;
        }

        history.clear();
        period = 0;
        state = STATE_STOPPED;
        logger.trace("-");
    }
}
