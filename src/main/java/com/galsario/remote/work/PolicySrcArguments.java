/*
 * Carries the settings for the policy work: the TimeInterval values taken from its builder plus
 * the CloudServiceApi the policy is read from. Instances are made only through
 * PolicySrcArgumentsBuilder, whose build hands the builder itself to the private constructor.
 */
package com.galsario.remote.work;

import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.utils.work.TimeInterval;

import annotations.FieldAnnotation;

public class PolicySrcArguments extends TimeInterval {
    /**
     * Null when setPolicySource was never called on the builder.
     */
    public final CloudServiceApi policySource;

    @Override
    public String toString() {
        return "WorkArgumentsPolicySrc{" +
                "initialDelay=" + startMillis +
                ", intervalDuration=" + endMillis +
                '}';
    }

    private PolicySrcArguments(PolicySrcArgumentsBuilder builder) {
        // The super constructor reads its interval values from the same builder before the policy
        // source is copied.
        super(builder);

        this.policySource = builder.policySource;
    }

    public static final class PolicySrcArgumentsBuilder extends Builder<PolicySrcArgumentsBuilder, PolicySrcArguments> {
        private CloudServiceApi policySource;

        @Override
        @FieldAnnotation
        public PolicySrcArguments build() {
            return new PolicySrcArguments(this);
        }

        @Override
        @FieldAnnotation
        protected PolicySrcArgumentsBuilder self() {
            return this;
        }

        public PolicySrcArgumentsBuilder setPolicySource(CloudServiceApi policySource) {
            this.policySource = policySource;
            return this;
        }
    }

}
