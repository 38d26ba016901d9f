/*
 * Drives retries by posting a runnable on an Android Handler, using delays taken from a
 * RetryPolicy, and reports each attempt or exhaustion to a listener. A status field gates the
 * calls. Until reset runs, scheduleRetry does nothing, and scheduleRetry moves the status to
 * STARTED. stop moves it to STOPPED, after which only reset re-enables scheduling.
 */
package com.galsario.remote.utils.retry.impl;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retry.RetryAgent;
import retry.RetryPolicy;

/**
 * A default implementation of {@link RetryAgent}
 */

public class RetryAgentImpl implements RetryAgent {
    private final RetryPolicy strategy;
    private final Handler handler;
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    private volatile RetryListener retryListener;
    private RetryConstraint constraint;
    private Status status = Status.UNINT;

    public RetryAgentImpl(Handler handler, @NonNull RetryPolicy strategy) {
        this.handler = handler;
        this.strategy = strategy;
    }

    private boolean isInit() {
        return Status.INIT == status;
    }

    private boolean isStarted() {
        return Status.STARTED == status;
    }

    private boolean isStoppedOrUninit() {
        return Status.STOPPED == status ||
                Status.UNINT == status;
    }

    private void setStatus(@NonNull Status status) {
        if (this.status != status) {
            this.status = status;
            logger.trace("--> status:{}", status);
        }

    }

    @VisibleForTesting
    public Status getStatus() {
        return status;
    }

    @Override
    synchronized public void reset() {
        logger.trace("");
        handler.removeCallbacks(retryRunnable);
        strategy.reset();
        setStatus(Status.INIT);
    }

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread. The attempt number is consumed even when the
            // constraint blocks the retry, so a skipped retry still counts against the policy's
            // maximum.
            long attempt = strategy.nextAttempt();
            if (constraint != null && !constraint.permit()) {
                logger.warn("Constraint not permit, skip retry:({})", attempt);
                scheduleRetry();
                return;
            }
            if (retryListener != null) {
                retryListener.onRetry(attempt);
            }
        }
    };

    @Override
    synchronized public long scheduleRetry() {
        // Returns -1 for an illegal state, -2 once the policy is exhausted, and otherwise the
        // delay in milliseconds that was just posted.
        if (isStoppedOrUninit()) {
            logger.warn("RetryAgent IllegalState:{}", status);
            return -1;
        }
        // Removing first leaves at most one pending retry, replacing any earlier schedule.
        handler.removeCallbacks(retryRunnable);
        long delay = strategy.nextDelay();
        if (-1 != delay) {
            handler.postDelayed(retryRunnable, delay);
            logger.info("RetryAgent delay {} ms to reconnect", delay);
        } else {
            logger.warn("had reach the Maximum number of retries");
            if (retryListener != null) {
                retryListener.onRetryExhausted();
            }
            // The status still becomes STARTED on exhaustion, so a later stop takes effect.
            delay = -2;
        }
        setStatus(Status.STARTED);
        return delay;
    }

    @Override
    public void setListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void setConstraint(RetryConstraint constraint) {
        this.constraint = constraint;
    }

    @Override
    synchronized public void stop() {
        if (isStoppedOrUninit()) return;
        // Reached only in INIT: stopping before any scheduleRetry leaves the status unchanged.
        if (!isStarted()) {
            logger.trace(" RetryAgent hasn't started yet, status:{}, skip stop", status);
            return;
        }
        handler.removeCallbacks(retryRunnable);
        setStatus(Status.STOPPED);
    }

    @VisibleForTesting
    public enum Status {
        UNINT,
        INIT,
        STARTED,
        STOPPED,
    }

}
