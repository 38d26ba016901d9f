/*
 * Builds WakeupViewModel instances for ViewModelProvider, all sharing one WakeupAgent made in the
 * constructor from the given provider and native helper. The KClass overload converts to a Java
 * class and delegates. The Class-based create returns null when WakeupViewModel cannot be assigned
 * to the requested class.
 */
package com.galsario.remote.wol;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.BraravikProvider;

import kotlin.reflect.KClass;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.JvmClassMappingKt;

public class WakeupViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Shared by every view model from this factory, so its config and running guard apply across
     * them.
     */
    private final WakeupAgent agent;

    public WakeupViewModelFactory(BraravikProvider flp, WakeOnLanHelperJni wolJni) {
        final WakeupFactory factory = new WakeupFactoryImpl(flp, wolJni);
        agent = new WakeupAgent(factory);
    }

    public ViewModel create(KClass kClass, CreationExtras extras) {
        return create(JvmClassMappingKt.getJavaClass(kClass), extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Passes for WakeupViewModel itself or any supertype of it, e.g. ViewModel.class.
        if (modelClass.isAssignableFrom(WakeupViewModel.class)) {
            try {
                return (T) new WakeupViewModel(agent);
            } catch (Exception e) {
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
