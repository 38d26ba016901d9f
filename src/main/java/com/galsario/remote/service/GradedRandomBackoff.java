/*
 * Computes retry delays by drawing a random value from a per-attempt range, with the base retry
 * policy supplying the retry count and the maximum. The retry count picks an entry from the active
 * list of (start, end) pairs and is clamped to the last entry once it runs past the list. Two
 * lists are held: the primary one serves until the first reset, and the secondary one serves from
 * then on. Instances come only from the nested builder, which gathers both lists and a seed.
 */
package com.galsario.remote.service;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import com.galsario.remote.utils.retry.impl.AbstractRetryPolicy;

import random.RandomUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradedRandomBackoff extends AbstractRetryPolicy {
    private final Logger LOG = LoggerFactory.getLogger("ST-WS");

    private final List<SimpleEntry<Long, Long>> primaryGrades = new ArrayList<>();
    private final List<SimpleEntry<Long, Long>> secondaryGrades = new ArrayList<>();

    private boolean fallback = false;

    private List<SimpleEntry<Long, Long>> activeGrades() {
        return fallback ? secondaryGrades : primaryGrades;
    }

    @Override
    public long nextDelay() {
        final List<SimpleEntry<Long, Long>> activeGrades = activeGrades();
        int sizeGrade = activeGrades.size();

        long retryCount = this.getRetryCount();
        // With three grades and a maximum of 5, retry counts 0 to 2 use grades 0 to 2, counts 3
        // and 4 reuse grade 2, and count 5 returns -1 to stop retrying.
        if (retryCount >= this.getMaxRetries()) return -1;
        if (retryCount >= sizeGrade) {
            retryCount = sizeGrade - 1;
        }

        SimpleEntry<Long, Long> current = activeGrades.get((int)retryCount);
        return RandomUtils.randomInRange(current.getKey(), current.getValue());
    }

    @Override
    public void reset() {
        super.reset();
        // The switch is one-way, since nothing sets fallback back to false.
        this.fallback = true;
    }

    private GradedRandomBackoff(
            final List<SimpleEntry<Long, Long>> primaryGrades,
            final List<SimpleEntry<Long, Long>> secondaryGrades,
            final long seed) {
        super(seed);

        this.primaryGrades.addAll(primaryGrades);
        this.secondaryGrades.addAll(secondaryGrades);

        // Both lists must hold at least one range, otherwise nextDelay would compute index -1 on
        // an empty list.
        if (this.primaryGrades.isEmpty() || this.secondaryGrades.isEmpty()) {
            throw new IllegalArgumentException("No grades random define");
        }
    }

    public static class GradedRandomBackoffBuilder {
        private long seed;
        private final List<SimpleEntry<Long, Long>> primaryGrades = new ArrayList<>();
        private final List<SimpleEntry<Long, Long>> secondaryGrades = new ArrayList<>();

        public GradedRandomBackoffBuilder addPrimaryGrade(final long start, final long end) {
            SimpleEntry<Long, Long> bar = new SimpleEntry<>(start, end);
            primaryGrades.add(bar);
            return this;
        }

        public GradedRandomBackoffBuilder addSecondaryGrade(final long start, final long end) {
            SimpleEntry<Long, Long> bar = new SimpleEntry<>(start, end);
            secondaryGrades.add(bar);
            return this;
        }

        public GradedRandomBackoff build() {
            return new GradedRandomBackoff(primaryGrades, secondaryGrades, this.seed);
        }

        public GradedRandomBackoffBuilder setSeed(final long seed) {
            this.seed = seed;
            return this;
        }
    }
}
