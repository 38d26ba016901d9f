/*
 * Supplies ViewModels to a ViewModelProvider: the single-argument Class overload builds a
 * FileTransferViewModel, and the CreationExtras and KClass overloads defer to the interface
 * defaults.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

public class AppViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // The interface default hands over to the single-argument create below.
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches any supertype of FileTransferViewModel, so asking for
        // ViewModel itself yields one too.
        if (modelClass.isAssignableFrom(FileTransferViewModel.class))
            return (T) new FileTransferViewModel();
        // Unrelated classes get null.
        return null;
    }

    @Override
    public ViewModel create(KClass modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
