/*
 * Holds an immutable start and end time in milliseconds, with a self-typed abstract Builder that
 * subclasses extend to build their own interval types. A value of zero or below means unset: the
 * getters clamp it to 0, and isBounded is true only for a positive end. Equality and hashing use
 * the raw stored values and the exact runtime class.
 */
package com.galsario.remote.utils.work;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class TimeInterval {
    protected final long startMillis;
    protected final long endMillis;

    protected TimeInterval(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public final long getStartMillis() {
        // Negative stored values read as 0; for example, -5 returns 0.
        return startMillis <= 0 ? 0 : startMillis;
    }

    public final long getEndMillis() {
        return endMillis <= 0 ? 0 : endMillis;
    }

    public final boolean isBounded() {
        return endMillis > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, a subclass instance never equals a plain interval
        // with the same times.
        if (o == null || getClass() != o.getClass()) return false;

        TimeInterval that = (TimeInterval) o;

        if (startMillis != that.startMillis) return false;
        return endMillis == that.endMillis;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its high and low halves, then combines the two
        // halves with 31.
        int result = (int) (startMillis ^ (startMillis >>> 32));
        result = 31 * result + (int) (endMillis ^ (endMillis >>> 32));
        return result;
    }

    protected TimeInterval(Builder<?, ?> builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    /**
     * B is the concrete builder type that self returns, so chained calls keep the subclass type; W
     * is the interval type that build produces.
     */
    public static abstract class Builder<B extends Builder, W extends TimeInterval> {
        private long startMillis;
        private long endMillis;

        /**
         * The start is taken as milliseconds, while the end is converted from its unit; for
         * example, 2 with TimeUnit.SECONDS stores 2000.
         */
        public B withStartMillis(long startMillis) {
            this.startMillis = startMillis;
            return self();
        }

        public B withEndMillis(long endMillis, @NonNull TimeUnit timeUnit) {
            this.endMillis = timeUnit.toMillis(endMillis);
            return self();
        }

        @NonNull
        public abstract W build();

        @NonNull
        protected abstract B self();

        public Builder() {
        }

        /**
         * Copies both raw values, including non-positive ones.
         */
        public Builder(W that) {
            this.startMillis = that.startMillis;
            this.endMillis = that.endMillis;
        }
    }
}
