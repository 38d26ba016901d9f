/*
 * Builds UserViewModel instances that all share one UserIdRepository. The repository is created,
 * when the factory is constructed, from the added-server DAO of the database returned by
 * ServerRoomDatabase.getInstance.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.repository.UserIdRepository;

public class UserViewModelFactory implements ViewModelProvider.Factory{
    private final UserIdRepository repository;

    public UserViewModelFactory(Context context) {
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(context);
        repository = new UserIdRepository(db.getAddedServerDao());
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts any class that UserViewModel can be assigned to; every other class gets null.
        if (modelClass.isAssignableFrom(UserViewModel.class)) {
            try {
                return (T) new UserViewModel(repository);
            } catch (Exception exception) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
