/*
 * Supplies ViewModels to a ViewModelProvider: a request for ProgressViewModel, or any type it is
 * assignable to, gets a new ProgressViewModel; any other class gets null.
 */
package com.galsario.remote.dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public class DialogViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ProgressViewModel.class)) {
            return (T) new ProgressViewModel();
        }
        return null;
    }
}
