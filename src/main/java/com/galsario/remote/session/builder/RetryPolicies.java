/*
 * Builds a retry policy for each connection mode or for the service: time-window retries with
 * fixed delay bounds for LAN, WLAN, local relay and service, and graded random backoff for relay.
 */
package com.galsario.remote.session.builder;

import retry.RetryPolicy;

import androidx.annotation.IntDef;

import com.galsario.remote.service.GradedRandomBackoff;
import com.galsario.remote.utils.retry.impl.TimeWindowRetry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class RetryPolicies {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            POLICY_UNSPECIFIED,
            POLICY_LAN,
            POLICY_WLAN,
            POLICY_LOCAL_RELAY,
            POLICY_RELAY,
            POLICY_SERVICE
    })
    public @interface RetryPolicyDef {
    }

    /**
     * Marks no policy: create() returns null for it and for any value not listed, so its result
     * can be null.
     */
    public static final int POLICY_UNSPECIFIED = -1;
    public static final int POLICY_LAN = 1;
    public static final int POLICY_WLAN = 2;
    public static final int POLICY_LOCAL_RELAY = 3;
    public static final int POLICY_RELAY = 4;
    public static final int POLICY_SERVICE = 5;

    public static RetryPolicy create(@RetryPolicyDef int policy) {
        switch (policy) {
            case POLICY_LAN:
                return createLanPolicy();
            case POLICY_RELAY:
                return createRelayPolicy();
            case POLICY_SERVICE:
                return createServicePolicy();
            case POLICY_WLAN:
                return createWlanPolicy();
            case POLICY_LOCAL_RELAY:
                return createLocalRelayPolicy();
            default:
                return null;
        }
    }

    /**
     * Service settings: first delay 5000 ms, delays from 2000 to 10000 ms, a 120000 ms window and
     * at most 10 retries; every millisecond value fits easily in the int casts.
     */
    private static RetryPolicy createServicePolicy() {
        return new TimeWindowRetry.Builder()
                .setFirstDelay((int) TimeUnit.SECONDS.toMillis(5L))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(2L))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(10L))
                .setTimeWindow((int) TimeUnit.MINUTES.toMillis(2L))
                .setMaxRetries(10)
                .build();
    }

    /**
     * WLAN keeps the service window and retry cap but uses shorter delays, a first delay of 4000
     * ms and 2000 to 4000 ms after that.
     */
    private static RetryPolicy createWlanPolicy() {
        return new TimeWindowRetry.Builder()
                .setFirstDelay((int) TimeUnit.SECONDS.toMillis(4L))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(2L))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(4L))
                .setTimeWindow((int) TimeUnit.MINUTES.toMillis(2L))
                .setMaxRetries(10)
                .build();
    }

    /**
     * Local relay is the longest time-window policy: first delay 30000 ms, 8000 to 15000 ms, a
     * 600000 ms window and up to 120 retries.
     */
    private static RetryPolicy createLocalRelayPolicy() {
        return new TimeWindowRetry.Builder()
                .setFirstDelay((int) TimeUnit.SECONDS.toMillis(30L))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(8L))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(15L))
                .setTimeWindow((int) TimeUnit.MINUTES.toMillis(10L))
                .setMaxRetries(120)
                .build();
    }

    /**
     * LAN: first delay 16000 ms, 8000 to 15000 ms, a 120000 ms window and 10 retries.
     */
    private static RetryPolicy createLanPolicy() {
        return new TimeWindowRetry.Builder()
                .setFirstDelay((int) TimeUnit.SECONDS.toMillis(16L))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(8L))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(15L))
                .setTimeWindow((int) TimeUnit.MINUTES.toMillis(2L))
                .setMaxRetries(10)
                .build();
    }

    /**
     * Relay uses two primary grades (5 to 20 s and 10 to 30 s) and two secondary grades (60 to 120
     * s and 120 to 240 s), and passes a fixed seed of 2.
     */
    private static RetryPolicy createRelayPolicy() {
        return new GradedRandomBackoff.GradedRandomBackoffBuilder()
                .addPrimaryGrade(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(20))
                .addPrimaryGrade(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(30))
                .addSecondaryGrade(TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(120))
                .addSecondaryGrade(TimeUnit.SECONDS.toMillis(120), TimeUnit.SECONDS.toMillis(240))
                .setSeed(2L)
                .build();
    }
}
