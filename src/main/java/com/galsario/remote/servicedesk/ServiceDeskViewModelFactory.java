/*
 * Creates a ServiceDeskViewModel from the given resources and a WorkManager when a provider asks
 * for that class, and returns null for any other class.
 */
package com.galsario.remote.servicedesk;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

public class ServiceDeskViewModelFactory implements ViewModelProvider.Factory {

    private final WorkManager workManager;
    private final Resources resources;

    public ServiceDeskViewModelFactory(Resources resources, Context context) {
        this.resources = resources;
        // Resolved once from the application context and shared by every model this factory
        // creates.
        this.workManager = WorkManager.getInstance(context.getApplicationContext());
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ServiceDeskViewModel.class)) {
            try {
                return (T) new ServiceDeskViewModel(resources, workManager);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
