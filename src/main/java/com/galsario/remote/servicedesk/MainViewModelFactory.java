/*
 * Builds ServiceDeskMainViewModel instances for a ViewModelProvider. It returns null for any
 * requested class to which ServiceDeskMainViewModel is not assignable.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MainViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ServiceDeskMainViewModel.class)) {
            return (T) new ServiceDeskMainViewModel();
        }
        return null;
    }
}
