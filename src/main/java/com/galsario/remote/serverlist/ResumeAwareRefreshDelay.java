/*
 * Computes refresh delays that keep rounds at least a minimum interval apart. It tracks the
 * earliest next run as an elapsedRealtime timestamp, where zero means no history. Each
 * computeDelay call both returns a delay in milliseconds and advances that timestamp, so repeated
 * calls give different results. With resumeNoDelay, time already spent past the allowed point is
 * deducted from the wait.
 */
package com.galsario.remote.serverlist;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResumeAwareRefreshDelay implements RefreshDelay {
    private final Logger            logger = LoggerFactory.getLogger("ST-Refresh");

    private final long              minIntervalMs;
    private final boolean           resumeNoDelay;

    private       long              nextAllowedTime;

    /**
     *
     * @param fixedInterval minimal interval
     * @param resumeNoDelay no delay between pause and resume RefreshController
     */
    public ResumeAwareRefreshDelay(long fixedInterval, @NonNull TimeUnit unit, boolean resumeNoDelay) {
        this.minIntervalMs = unit.toMillis(fixedInterval);
        this.resumeNoDelay = resumeNoDelay;
    }

    @Override
    public Long getNextAllowedTime() {
        // Maps the zero sentinel to null for callers.
        if (nextAllowedTime==0) {
            return null;
        } else {
            return nextAllowedTime;
        }
    }

    @Override
    public void setNextAllowedTime(long elapsedTimeMs) {
        this.nextAllowedTime = elapsedTimeMs;
    }

    @Override
    public long getNextDelay() {
        return computeDelay(minIntervalMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public long computeDelay(long initialDelay, @NonNull TimeUnit unit) {
        long initialDelayMs = unit.toMillis(initialDelay);
        // In the branches with history, the requested delay never undercuts the minimum interval.
        long targetDelay = Math.max(initialDelayMs,minIntervalMs);
        long elapsedTimeMs = SystemClock.elapsedRealtime();

        // With no history, the smaller of request and interval is used, with negatives clamped to
        // zero: a 5 s request with a 30 s interval gives 5000 ms.
        if (nextAllowedTime==0) {
            if (initialDelayMs<0) {
                initialDelayMs = 0;
            }
            final long delay = Math.min(initialDelayMs, minIntervalMs);
            nextAllowedTime = elapsedTimeMs + delay;
            return delay;
        } else if (elapsedTimeMs >= nextAllowedTime) {
            if (resumeNoDelay) {
                // no minInterval while resume
                final long passOverDelay = elapsedTimeMs - nextAllowedTime;
                if (passOverDelay >= targetDelay) {
                    targetDelay = 0;
                } else {
                    targetDelay = targetDelay - passOverDelay;
                }
            }
            nextAllowedTime = elapsedTimeMs + targetDelay;
            return targetDelay;
        } else {
            // Still inside the window, the slot moves a full target delay past the pending time: 5
            // s before it, with a 30 s target, returns 35000 ms.
            nextAllowedTime += targetDelay;
            return nextAllowedTime - elapsedTimeMs;
        }
    }

    @Override
    public void reset() {
        nextAllowedTime = 0;
    }
}
