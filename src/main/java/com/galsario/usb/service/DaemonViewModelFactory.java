/*
 * Builds DaemonViewModel instances, which need a Context and a listener passed to their
 * constructor. The Class overload returns a DaemonViewModel for any requested class it can be
 * assigned to, and null otherwise. The two CreationExtras overloads defer to the interface's
 * default methods.
 */
package com.galsario.usb.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

public class DaemonViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;
    private final DaemonViewModel.DaemonListener listener;

    public DaemonViewModelFactory(Context context, DaemonViewModel.DaemonListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewModel create(KClass modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also holds for supertypes, so asking for ViewModel.class yields a
        // DaemonViewModel too.
        if (modelClass.isAssignableFrom(DaemonViewModel.class)) {
            try {
                //noinspection unchecked
                return (T) new DaemonViewModel(context, listener);
            } catch (Exception ex) {
                // Any exception from the constructor surfaces as an IllegalArgumentException.
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
