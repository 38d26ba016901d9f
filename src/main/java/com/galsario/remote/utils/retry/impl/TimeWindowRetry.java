/*
 * Allows retries only within a time window measured from the first nextDelay call. That call
 * returns firstDelay, and later calls return a random delay between minDelay and maxDelay. Once
 * the window has elapsed, or the attempt count reaches maxRetries, the result is -1.
 */
package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import random.RandomUtils;

public class TimeWindowRetry extends AbstractRetryPolicy {
    private final long timeWindow;
    private final int minDelay;
    private final int maxDelay;
    private final long firstDelay;
    /**
     * Zero means no delay has been requested yet; the first nextDelay call sets it from
     * System.currentTimeMillis.
     */
    private long startTime;

    @Override
    public long nextDelay() {
        if (getRetryCount() >= getMaxRetries()) return -1;

        // Example: with timeWindow 60000, a call made 70 seconds after the first returns -1,
        // whatever retry count remains.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return firstDelay;
        } else {
            // 在时间窗内,返回minDelay-maxDelay内的随机值,否则返回-1
            if (System.currentTimeMillis() - startTime > timeWindow) {
                return -1;
            } else {
                return RandomUtils.randomInRange(minDelay, maxDelay);
            }

        }
    }

    private TimeWindowRetry(@NonNull Builder builder) {
        super(builder.maxRetries);
        this.timeWindow = builder.timeWindow;
        this.minDelay = builder.minDelay;
        this.maxDelay = builder.maxDelay;
        this.firstDelay = builder.firstDelay;
    }

    public static class Builder {
        private long timeWindow;
        private int minDelay, maxDelay;
        private long maxRetries;
        private long firstDelay;

        public Builder setTimeWindow(long timeWindow) {
            this.timeWindow = timeWindow;
            return this;
        }

        public Builder setMinDelay(int minDelay) {
            this.minDelay = minDelay;
            return this;
        }

        public Builder setMaxDelay(int maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }

        public Builder setFirstDelay(int firstDelay) {
            this.firstDelay = firstDelay;
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public TimeWindowRetry build() {
            return new TimeWindowRetry(this);
        }
    }
}
