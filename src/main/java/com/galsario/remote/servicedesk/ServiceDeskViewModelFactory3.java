/*
 * Supplies view models to a ViewModelProvider, building a new ServiceDeskSharedViewModel for any
 * class that accepts one, such as that class or ViewModel itself, and returning null for every
 * other class.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ServiceDeskViewModelFactory3 implements ViewModelProvider.Factory {

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ServiceDeskSharedViewModel.class)) {
            return (T) (new ServiceDeskSharedViewModel());
        }
        else {
            return null;
        }
    }
}
