/*
 * Creates SessionCommandViewModel instances for a ViewModelProvider; create returns null for any
 * class that SessionCommandViewModel cannot be assigned to.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SessionCommandViewModelFactory implements ViewModelProvider.Factory {

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SessionCommandViewModel.class) ) {
            return (T) new SessionCommandViewModel();
        } else {
            return null;
        }
    }
}
