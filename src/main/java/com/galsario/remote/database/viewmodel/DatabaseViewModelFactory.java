/*
 * Builds one DeviceRepository from the Context at construction time and passes that same
 * repository to every DeviceViewModel the provider asks for, so those view models share one
 * repository.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.viewmodel.repository.DeviceRepository;

/**
 * Creates DeviceViewModel instances backed by a DeviceRepository.
 */
public class DatabaseViewModelFactory implements ViewModelProvider.Factory {
    private final DeviceRepository repository;

    public DatabaseViewModelFactory(Context context) {
        this.repository = new DeviceRepository(context);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true for DeviceViewModel and for any supertype of it, such as
        // ViewModel itself. Every other requested class skips this branch and gets null.
        if (modelClass.isAssignableFrom(DeviceViewModel.class)) {
            try {
                return (T) new DeviceViewModel(repository);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        return null;
    }
}
