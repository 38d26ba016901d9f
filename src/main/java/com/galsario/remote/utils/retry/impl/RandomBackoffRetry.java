/*
 * Produces exponential backoff delays with random jitter. The delay doubles from timeBase on each
 * attempt, is capped at timeMax, and is shifted up or down by a random offset of up to randRange.
 * Besides the attempt count, nextDelay and reset share the shift cap, and the Builder collects all
 * five settings before the constructor validates them.
 */
package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.RandomUtils;

public class RandomBackoffRetry extends AbstractRetryPolicy {
    private final SecureRandom random;
    private final long timeBase;
    private final long randRange;
    private final long timeMin;
    private final long timeMax;
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    /**
     * Holds the shift at which the delay first reached timeMax. Later calls reuse it, so the shift
     * stops growing, and reset restores the unlimited value.
     */
    private long cappedShift = Long.MAX_VALUE; // Minimize a cast of long to int, aka nth = (int) Math.min(size, cappedShift);

    @Override
    synchronized public long nextDelay() {
        if (getRetryCount() >= getMaxRetries()) return -1;
        long delay;
        long randOffset = RandomUtils.randomInRange(0, randRange);
        if (timeBase > 0) {
            long size = getRetryCount();
            final int nth = (int) Math.min(size, cappedShift);
            delay = timeBase * (1L << nth);
            // Example with timeBase 100 and timeMax 1000: count 3 gives 800, while count 4 gives
            // 1600, which is clamped to 1000 and caps the shift at 4.
            if (delay > timeMax) {
                delay = timeMax;
                cappedShift = nth;
            }
            // SecureRandom picks the sign of the jitter, with equal odds for plus and minus.
            if (random.nextDouble() > 0.5) {
                delay += randOffset;
            } else {
                delay -= randOffset;
            }
            // Pulls a jittered value back inside the bounds by a full randRange. With randRange
            // 20, a delay of 1000 plus an offset of 15 becomes 995.
            if (delay > timeMax) {
                delay -= randRange;
            } else if (delay < timeMin) {
                delay += randRange;
            }
        } else if (timeBase == 0) {
            delay = randOffset;  // One flat line
        } else {
            delay = 0;
        }
        return delay;
    }

    @Override
    public void reset() {
        super.reset();
        cappedShift = Long.MAX_VALUE;
    }

    private RandomBackoffRetry(@NonNull Builder builder) {
        super(builder.maxRetries);
        this.timeBase = builder.timeBase;
        this.timeMin = builder.timeMin;
        this.timeMax = builder.timeMax;
        this.randRange = builder.randRange;
        this.random = new SecureRandom();

        // Together these checks require timeMin <= timeBase <= timeMax and 0 <= randRange <=
        // timeBase. Any Builder field left unset is 0.
        if (timeBase < 0) {
            throw new IllegalArgumentException("timeBase should >= 0");
        }

        if (randRange < 0) {
            throw new IllegalArgumentException("timeBase should >= 0");
        }

        if (timeMin > timeMax) {
            throw new IllegalArgumentException("timeMax should larger than timeMin");
        }

        if (timeBase > timeMax) {
            throw new IllegalArgumentException("timeBase should smaller than timeMax");
        }

        if (timeBase < timeMin) {
            throw new IllegalArgumentException("timeBase should larger than timeMin");
        }

        if (randRange > timeBase) {
            throw new IllegalArgumentException("randRange should smaller than timeBase");
        }
    }

    public static class Builder {
        private long timeBase;
        private long randRange;
        private long maxRetries;
        private long timeMin;
        private long timeMax;

        public Builder setTimeBase(long timeBase) {
            this.timeBase = timeBase;
            return this;
        }


        public Builder setTimeMax(long timeMax) {
            this.timeMax = timeMax;
            return this;
        }

        public Builder setMaxRetries(long maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RandomBackoffRetry build() {
            return new RandomBackoffRetry(this);
        }

        public Builder setTimeMin(long timeMin) {
            this.timeMin = timeMin;
            return this;
        }

        public Builder setRandRange(long randRange) {
            this.randRange = randRange;
            return this;
        }
    }
}
