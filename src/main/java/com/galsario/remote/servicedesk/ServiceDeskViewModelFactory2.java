/*
 * Builds a new SessionParamsViewModel whenever the requested class is SessionParamsViewModel or
 * one of its supertypes, and returns null for any other class.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ServiceDeskViewModelFactory2 implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if(modelClass.isAssignableFrom(SessionParamsViewModel.class)){
            return (T) new SessionParamsViewModel();
        }
        return null;
    }
}
