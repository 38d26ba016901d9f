package com.galsario.remote.session.input.mouse;

import com.galsario.remote.session.channel.AckResultChecks;

/**
 * <code>MouseDelayPolicy</code> defined how long the mouse operation should be delayed.
 *
 */
public class MouseDelayPolicy {

    /**
     * Key passed to AckResultChecks on every call, so each delay reflects the check results at
     * call time, not at construction.
     */
    private final int pointerId;

    public MouseDelayPolicy(int pointerId) {
        this.pointerId = pointerId;
    }

    /**
     * Delay policy for "mouse down"
     *
     * @return delay for mouse down
     */
    public long getDownDelay() {
        // 50 is returned whether or not the check below matches.
        long delay = 50;

        if (AckResultChecks.isFeatureNotSupported(pointerId)) {
            delay = 50;
        }
        return delay;
    }


    /**
     * Delay policy for "mouse up"
     *
     * @return delay for mouse up
     */
    public long getTapDelay() {
        // Feature-not-supported takes precedence and gives 70. Otherwise resource-unavailable
        // gives 30, and 0 if neither applies.
        long delay = 0;
        if (AckResultChecks.isFeatureNotSupported(pointerId)) {
            delay = 70;
        } else if (AckResultChecks.isResourceUnavailable(pointerId)) {
            delay = 30;
        }
        return delay;
    }

    /**
     * Delay policy for "mouse move"
     *
     * @return delay for mouse move
     */
    public long getMoveDelay() {
        long delay = 0;
        // 30 only when the resource is unavailable, otherwise 0.
        if (AckResultChecks.isResourceUnavailable(pointerId)) {
            delay = 30;
        }
        return delay;
    }

    /**
     * Original simple delay policy.
     *
     * @return legacy delay
     */
    @Deprecated
    public long getLegacyDelay() {
        // 470 when the feature is not supported, otherwise 500.
        long delay;
        if (AckResultChecks.isFeatureNotSupported(pointerId)) {
            delay = 470;
        } else {
            delay = 500;
        }
        return delay;
    }
}
