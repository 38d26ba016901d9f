/*
 * Creates SessionViewModel instances for a ViewModelProvider; create returns null for any class
 * that SessionViewModel cannot be assigned to.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SessionViewModelFactory implements ViewModelProvider.Factory {

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SessionViewModel.class) ) {
            return (T) new SessionViewModel();
        } else {
            return null;
        }
    }
}
