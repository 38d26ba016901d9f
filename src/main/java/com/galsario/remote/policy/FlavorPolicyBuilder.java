/*
 * Holds one process-wide FlavorPolicy, created by reflection on first request.
 */
package com.galsario.remote.policy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlavorPolicyBuilder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private static FlavorPolicy policy;

    /**
     * The first successful creation wins: later calls ignore type and return the cached instance
     * cast to T. If instantiation fails, null is returned and the next call tries again.
     * newInstance needs an accessible no-arg constructor; StbFlavorPolicy's package-private one
     * works from this package.
     */
    public synchronized static <T extends FlavorPolicy> T createPolicy(Class<T> type) {
        if (policy == null) {
            try {
                policy = type.newInstance();
            } catch (IllegalAccessException ie) {
                LOG.error("FlavorPolicyBuilder IllegalAccessException:\n", ie);
            } catch (InstantiationException ine) {
                LOG.error("FlavorPolicyBuilder InstantiationException:\n", ine);
            }
        }
        return (T) policy;
    }
}
