package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.D0_2;
import androidx.lifecycle.ViewModel;

public class GestureViewModelFactory implements ViewModelProvider.c_2 {
    private final GestureMode gestureMode;

    public GestureViewModelFactory(GestureMode gestureMode) {
        this.gestureMode = gestureMode;
    }

    // delegates to the factory's default implementation
    @Override
    public ViewModel a(kotlin.reflect.d_2 modelClass, r0.a_2 extras) {
        return D0_2.c(this, modelClass, extras);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T b(@NonNull Class<T> modelClass) {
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
    public ViewModel c(Class modelClass, r0.a_2 extras) {
        return D0_2.b(this, modelClass, extras);
    }
}
