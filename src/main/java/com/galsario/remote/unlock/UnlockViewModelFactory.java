/*
 * Creates UnlockViewModel instances for a ViewModelProvider, all sharing one UnlockRepositoryImpl
 * built from the given client and a new task handle factory.
 */
package com.galsario.remote.unlock;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.TaskHandle;

/**
 * check {@link UnlockViewModel}
 */
public class UnlockViewModelFactory implements ViewModelProvider.Factory {
    private final UnlockRepository repository;

    public UnlockViewModelFactory(BraravikClient context) {
        // A null client makes the repository constructor throw IllegalArgumentException here, at
        // factory creation.
        repository = new UnlockRepositoryImpl(context, new TaskHandle.TaskHandleImpl.Factory<>());
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Handles only UnlockViewModel or a supertype of it; any other class gets null.
        if (modelClass.isAssignableFrom(UnlockViewModel.class)) {
            try {
                return (T) new UnlockViewModel(repository);
            } catch (Exception exception) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
