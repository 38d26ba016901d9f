/*
 * Builds a PermissionViewModel whenever the requested class is assignable from it, such as
 * PermissionViewModel itself or ViewModel, and returns null for any other class.
 */
package com.galsario.remote.permission;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PermissionViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PermissionViewModel.class)) {
            try {
                //noinspection unchecked
                return (T) new PermissionViewModel();
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
