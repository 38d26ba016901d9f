package com.galsario.remote.vault;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.lifecycle.D0_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.reflect.KClass;

public class VaultViewModelFactory implements ViewModelProvider.Factory {

    private final VaultCipher cipher;
    private final Resources resources;

    public VaultViewModelFactory(VaultCipher cipher, Resources resources) {
        this.cipher = cipher;
        this.resources = resources;
    }

    // Delegates to the library's default implementation
    @Override
    public ViewModel create(KClass modelClass, r0.a_2 extras) {
        return D0_2.c(this, modelClass, extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(VaultViewModel.class)) {
            try {
                return (T) new VaultViewModel(cipher, resources);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }

        }
        return null;
    }

    // Delegates to the library's default implementation
    @Override
    public ViewModel create(Class modelClass, r0.a_2 extras) {
        return D0_2.b(this, modelClass, extras);
    }
}
