/*
 * Base for retry policies that counts attempts against a fixed maximum. Subclasses supply
 * nextDelay and read the count and the limit through the protected getters. The count starts at
 * zero, and only reset() sets it back there.
 */
package com.galsario.remote.utils.retry.impl;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retry.RetryPolicy;

public abstract class AbstractRetryPolicy implements RetryPolicy, Serializable {
    private final long maxRetries;
    private long retryCount;

    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    protected AbstractRetryPolicy(long maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    final public long nextAttempt() {
        // The count is incremented before the check, so with maxRetries 3 the calls return 1, 2
        // and 3, and the fourth call throws.
        if (++retryCount > maxRetries) {
            final String msg = "Had reach the Maximum number of retries";
            throw new IllegalStateException(msg);
        }
        return retryCount;
    }

    final protected long getRetryCount() {
        return retryCount;
    }

    final protected long getMaxRetries() {
        return maxRetries;
    }

    @Override
    public void reset() {
        retryCount = 0;
    }
}
