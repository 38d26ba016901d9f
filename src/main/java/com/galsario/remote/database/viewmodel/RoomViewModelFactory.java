/*
 * Builds RoomViewModel instances for ViewModelProvider. The constructor gets the
 * ServerRoomDatabase instance for the context and wraps its connection-option DAO in one
 * SessionRepository, which every view model this factory creates shares. create handles only
 * classes assignable from RoomViewModel, and rethrows any constructor exception as
 * IllegalArgumentException.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.repository.SessionRepository;

public class RoomViewModelFactory implements ViewModelProvider.Factory {

    private final SessionRepository sessionRepository;

    public RoomViewModelFactory(Context context) {
        ServerRoomDatabase roomDatabase = ServerRoomDatabase.getInstance(context);
        this.sessionRepository = new SessionRepository(roomDatabase.getServerConnectOptionDao());
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(RoomViewModel.class)) {
            try {
                return (T) new RoomViewModel(sessionRepository);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
