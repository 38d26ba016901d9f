/*
 * Builds CryptoServerViewModel instances that share one ProfileRepository and one Crypto, both set
 * up when the factory is constructed. The repository is made from the two credential DAOs of the
 * database returned by ServerRoomDatabase.getInstance. The Crypto is obtained from the
 * application's CryptoFactory.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.repository.ProfileRepository;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.security.CryptoFactory;

public class CryptoServerViewModelFactory implements ViewModelProvider.Factory {
    private final Crypto crypto;
    private final ProfileRepository repository;

    public CryptoServerViewModelFactory(Context context) {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(context);
        repository = new ProfileRepository(
                db.getServerCredentialDao(),
                db.getSshServerCredentialDao());

        // The application context must be a RemoteApp or this cast throws ClassCastException.
        // Without a CryptoFactory, crypto stays null and is still passed on to the ViewModel.
        CryptoFactory sm = ((RemoteApp) context.getApplicationContext()).getSecurity();
        crypto = sm == null ? null : sm.getCrypto(context);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts any class that CryptoServerViewModel can be assigned to; every other class gets
        // null.
        if (modelClass.isAssignableFrom(CryptoServerViewModel.class)) {
            try {
                return (T) new CryptoServerViewModel(repository, crypto);
            } catch (Exception exception) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
