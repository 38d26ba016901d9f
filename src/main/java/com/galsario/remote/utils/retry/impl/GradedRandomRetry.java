/*
 * Picks each retry delay at random from a per-attempt range. The current attempt count selects an
 * entry from an ordered list of min/max pairs, and the last pair is reused once the count passes
 * the end of the list. The nested Builder gathers the ranges and hands them to the policy when
 * build is called.
 */
package com.galsario.remote.utils.retry.impl;

import androidx.annotation.NonNull;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import random.RandomUtils;

public class GradedRandomRetry extends AbstractRetryPolicy {
    private final List<AbstractMap.SimpleEntry<Long, Long>> ranges;
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    @Override
    public long nextDelay() {
        int gradeMax = ranges.size();
        long seq = getRetryCount();
        if (seq >= getMaxRetries()) return -1;
        // Clamps to the last grade. With two ranges and maxRetries 5, count 0 uses the first pair,
        // counts 1 to 4 use the second, and count 5 returns -1.
        if (seq >= gradeMax) seq = gradeMax - 1;

        AbstractMap.SimpleEntry<Long, Long> range = ranges.get((int) seq);
        return RandomUtils.randomInRange(range.getKey(), range.getValue());

    }


    private GradedRandomRetry(@NonNull List<AbstractMap.SimpleEntry<Long, Long>> ranges, long maxRetries) {
        super(maxRetries);
        this.ranges = new ArrayList<>();
        if (ranges != null) {
            this.ranges.addAll(ranges);
        }
        // The list is copied into a new ArrayList, so later changes to the Builder's list do not
        // reach the policy; a null or empty list is rejected.
        if (this.ranges.size() == 0) {
            throw new IllegalArgumentException("No grades random define");
        }
    }

    public static class Builder {
        private final List<AbstractMap.SimpleEntry<Long, Long>> ranges;
        private long maxRetries;

        public Builder() {
            ranges = new ArrayList<>();
        }

        public Builder addRange(long min, long max) {
            AbstractMap.SimpleEntry<Long, Long> range = new AbstractMap.SimpleEntry<>(min, max);
            ranges.add(range);
            return this;
        }

        public Builder addEntry(@NonNull AbstractMap.SimpleEntry<Long, Long> range) {
            ranges.add(range);
            return this;
        }

        public GradedRandomRetry build() {
            return new GradedRandomRetry(ranges, maxRetries);
        }

        public Builder setMaxRetries(long maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }
    }
}
