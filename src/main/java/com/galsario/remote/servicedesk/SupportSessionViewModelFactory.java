/*
 * Gives a ViewModelProvider a new SupportSessionCreateViewModel when that class is assignable to
 * the requested one, and null for any other request.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SupportSessionViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SupportSessionCreateViewModel.class)) {
            return (T) new SupportSessionCreateViewModel();
        }
        return null;
    }
}
