/*
 * Builds a ServerListViewModel wired to one RefreshScheduler, which runs on the main looper with
 * delays of 15 and 60 seconds, and a clock based on elapsedRealtime.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.TimeUnit;

public class ServerListViewModelFactory implements ViewModelProvider.Factory {

    private final RefreshController serverSource;
    private final ServerListViewModel.Clock clock;

    public ServerListViewModelFactory(Context context) {
        // The scheduler gets the application context, while RefreshServiceImpl gets the context as
        // passed in.
        serverSource = new RefreshScheduler(context.getApplicationContext(), new RefreshServiceImpl(context),
                context.getMainLooper(),
                true,
                new ResumeAwareRefreshDelay(15, TimeUnit.SECONDS, true),
                new ResumeAwareRefreshDelay(60, TimeUnit.SECONDS, true));
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and ignores
        // wall-clock changes, so getElapsedTime is in milliseconds.
        clock = SystemClock::elapsedRealtime;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Every view model made by this factory shares serverSource, and each constructor
        // registers its own listeners on it.
        if (modelClass.isAssignableFrom(ServerListViewModel.class)) {
            try {
                return modelClass.cast(new ServerListViewModel(serverSource, clock));
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        // Any other requested class gets null.
        return null;
    }
}
