package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

public class GestureViewModelFactory implements ViewModelProvider.Factory {
    private final GestureMode gestureMode;

    public GestureViewModelFactory(GestureMode gestureMode) {
        this.gestureMode = gestureMode;
    }

    // delegates to the factory's default implementation
    @Override
    public ViewModel create(KClass modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches GestureViewModel or any supertype of it, such as ViewModel. Each call builds a new
        // instance around the same gestureMode; any other class gets null.
        if (modelClass.isAssignableFrom(GestureViewModel.class)) {
            try {
                return (T) new GestureViewModel(gestureMode);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }

    // delegates to the factory's default implementation
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
