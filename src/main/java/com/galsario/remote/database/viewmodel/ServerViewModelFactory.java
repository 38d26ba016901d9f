/*
 * Builds ServerViewModel instances that all share one CompositeRepository over four DAOs from the
 * database and one Crypto from the application's security factory, both made when the factory is
 * constructed.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.repository.CompositeRepository;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.security.CryptoFactory;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public class ServerViewModelFactory implements ViewModelProvider.Factory {
    private final CompositeRepository repository;
    private final Crypto crypto;

    public ServerViewModelFactory(Context context) {
        final ServerRoomDatabase serverRoomDatabase = ServerRoomDatabase.getInstance(context);
        repository = new CompositeRepository(
                serverRoomDatabase.getServerDetailDao(),
                serverRoomDatabase.getServerConnectOptionDao(),
                serverRoomDatabase.getServerCredentialDao(),
                serverRoomDatabase.getServerMacDao());
        // The application context must be a RemoteApp or the cast throws ClassCastException; when
        // it has no CryptoFactory, crypto stays null and that null is passed to every
        // ServerViewModel and its EncryptedSessionConverter.
        final CryptoFactory cryptoFactory = ((RemoteApp) context.getApplicationContext()).getSecurity();
        crypto = cryptoFactory != null ? cryptoFactory.getCrypto(context) : null;
    }

    /**
     * Converts the Kotlin class to a Java Class and delegates to the two-argument create.
     */
    public ViewModel create(KClass modelClass, CreationExtras extras) {
        return create(JvmClassMappingKt.getJavaClass(modelClass), extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // As in the MAC factory, a request for ViewModel.class also matches; constructor
        // exceptions are rethrown as IllegalArgumentException.
        if (modelClass.isAssignableFrom(ServerViewModel.class)) {
            try {
                return (T) new ServerViewModel(repository, crypto);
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
