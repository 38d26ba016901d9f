/*
 * Contract for the next refresh delay in milliseconds and for the earliest time a refresh may run.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public interface RefreshDelay {

    Long getNextAllowedTime();

    void setNextAllowedTime(long time);

    long getNextDelay();

    long computeDelay(long delayTime, @NonNull TimeUnit unit);

    void reset();
}
