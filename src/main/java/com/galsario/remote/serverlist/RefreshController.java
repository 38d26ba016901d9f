package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.concurrent.TimeUnit;

/**
 * Drives repeated server-list refreshes between start and stop.
 */
public interface RefreshController {

    /**
     * Start the periodic data refreshing.
     * <br>
     * The 1st round refreshing is scheduled after initialDelayOfFgRefresh.
     * <br>
     *
     * @param initialDelayOfFgRefresh The delay for the 1st round refresh.
     * @param timeUnit                unit of delay
     */
    @UiThread
    void start(long initialDelayOfFgRefresh, @NonNull TimeUnit timeUnit);

    void setScheduleListener(RefreshScheduler.RefreshSchedule.ScheduleListener listener);

    /**
     * In RefreshScheduler the first arguments feed foreground refreshes and the second feed
     * background ones.
     */
    void setServers(@Nullable RefreshArguments arguments, @Nullable RefreshArguments arguments2);

    void setResultListener(ServerRefresher.RefreshCallback listener);

    @UiThread
    void stop();
}
