/*
 * Returns the same delay for every retry until the attempt count reaches maxRetries; after that
 * nextDelay returns -1 to signal that no retry remains.
 */
package com.galsario.remote.utils.retry.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedDelayRetry extends AbstractRetryPolicy {
    private final long delay;

    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    public FixedDelayRetry(long delay, long maxRetries) {
        super(maxRetries);
        this.delay = delay;
    }

    @Override
    public long nextDelay() {
        if (getRetryCount() >= getMaxRetries()) return -1;
        return delay;
    }

}
