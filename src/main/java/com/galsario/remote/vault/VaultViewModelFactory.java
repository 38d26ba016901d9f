/*
 * Creates VaultViewModel instances with the VaultCipher and Resources given to the factory, for
 * use with ViewModelProvider. The one-argument create does the work. The KClass and CreationExtras
 * overloads lead to it through the Factory interface defaults.
 */
package com.galsario.remote.vault;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.reflect.KClass;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.JvmClassMappingKt;

public class VaultViewModelFactory implements ViewModelProvider.Factory {

    private final VaultCipher cipher;
    private final Resources resources;

    public VaultViewModelFactory(VaultCipher cipher, Resources resources) {
        this.cipher = cipher;
        this.resources = resources;
    }

    // Delegates to the library's default implementation
    public ViewModel create(KClass modelClass, CreationExtras extras) {
        // Converts the Kotlin class to its Java class, so the call lands on the Class overload
        // below.
        return create(JvmClassMappingKt.getJavaClass(modelClass), extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts VaultViewModel or any supertype of it, such as ViewModel
        // itself; any other class gets null.
        if (modelClass.isAssignableFrom(VaultViewModel.class)) {
            try {
                // The unchecked cast holds because the class check above passed.
                return (T) new VaultViewModel(cipher, resources);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }

        }
        return null;
    }

    // Delegates to the library's default implementation
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
