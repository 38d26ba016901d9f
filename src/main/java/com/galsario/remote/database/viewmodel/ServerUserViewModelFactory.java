/*
 * Builds ServerUserViewModel instances for ViewModelProvider, with one ServerRepository2 and one
 * Crypto shared by every view model it creates. The Crypto comes from the application object,
 * which must be a RemoteApp or the cast throws ClassCastException. If that app returns no
 * CryptoFactory, crypto is null and is passed on as null. create handles only classes assignable
 * from ServerUserViewModel.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.viewmodel.repository.ServerRepository2;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.security.CryptoFactory;

public class ServerUserViewModelFactory implements ViewModelProvider.Factory {
    private final ServerRepository2 repository;
    private final Crypto        crypto;


    public ServerUserViewModelFactory(Context context) {
        repository = new ServerRepository2(context);
        CryptoFactory cryptoFactory = ((RemoteApp) context
                .getApplicationContext()).getSecurity();
        crypto = cryptoFactory != null ? cryptoFactory.getCrypto(context) : null;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ServerUserViewModel.class)) {
            try {
                return (T) new ServerUserViewModel(repository, crypto);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }


}
