/*
 * Passes on only the first UserEntity that a LiveData emits. It unsubscribes itself, converts the
 * entity to a User on ServerRoomDatabase.EXECUTOR with the owning view model's converter, and
 * posts that User to the result. ServerUserViewModel.getLiveByQuery registers it through
 * observeForever.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.galsario.remote.database.User;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserEntity;

class FirstUserObserver implements Observer<UserEntity> {
    final ServerUserViewModel outer;
    final LiveData<UserEntity> liveData;
    final MutableLiveData<User> result;

    FirstUserObserver(ServerUserViewModel outer, LiveData<UserEntity> liveData, MutableLiveData<User> result) {
        this.outer = outer;
        this.liveData = liveData;
        this.result = result;
    }

    @Override
    public void onChanged(UserEntity userEntity) {
        liveData.removeObserver(this);
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            User user = outer.converter.fromRoom(userEntity);
            result.postValue(user);
        });
    }
}
