/*
 * Creates MacViewModel instances for ViewModelProvider, all sharing one QueryKeyRepository built
 * over the database's ServerMac DAO when the factory is constructed.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.repository.QueryKeyRepository;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public class MacViewModelFactory implements ViewModelProvider.Factory {
    private final QueryKeyRepository repository;

    public MacViewModelFactory(Context context) {
        ServerRoomDatabase roomDatabase = ServerRoomDatabase.getInstance(context);
        repository = new QueryKeyRepository(roomDatabase.getServerMacDao());
    }

    /**
     * Kotlin callers pass a KClass; it is turned into a Java Class and sent through the
     * two-argument create below.
     */
    public ViewModel create(KClass modelClass, CreationExtras extras) {
        return create(JvmClassMappingKt.getJavaClass(modelClass), extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches supertypes, so a request for ViewModel.class itself gets a
        // MacViewModel; any exception from the constructor is rethrown as
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(MacViewModel.class)) {
            try {
                return (T) new MacViewModel(repository);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // The interface default is used, which in the lifecycle library forwards to the
        // one-argument create.
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
