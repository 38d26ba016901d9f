/*
 * Exposes stored users through the CRUD interface. It converts between User and Room UserEntity
 * with a UserConverter built from the supplied Crypto, and hands storage to ServerRepository2.
 * Synchronous reads convert on the calling thread. getAll and getLiveListByQuery instead relay
 * each non-null list the repository emits through a MediatorLiveData, convert it on
 * ServerRoomDatabase.EXECUTOR and post the result, splitting any entity whose flags 0 and 1 are
 * both set into two users. getLiveByQuery passes its stream to FirstUserObserver, which reads the
 * package-visible converter and delivers only the first match.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.AuthFlags;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UserEntity;
import com.galsario.remote.database.utils.UserConverter;
import com.galsario.remote.database.viewmodel.repository.ServerRepository2;
import com.galsario.remote.security.Crypto;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUserViewModel extends ViewModel implements CrudOperations<SsoQuery, User> {
    private static final Logger          logger = LoggerFactory.getLogger("ST-Remote");
    private final        ServerRepository2 repository;

    final UserConverter converter;

    /**
     * crypto goes straight to UserConverter; ServerUserViewModelFactory passes null here when the
     * app supplies no CryptoFactory.
     */
    public ServerUserViewModel(ServerRepository2 repository, Crypto crypto) {
        this.repository = repository;
        this.converter = new UserConverter(crypto);
    }

    @Override
    public void insert(@Nullable User user) {
        if (user == null) return;
        repository.insert(converter.toRoom(user));
    }

    @Override
    public void insertAll(@Nullable List<User> users) {

    }

    @Override
    public void deleteByQuery(@Nullable SsoQuery r) {

    }

    @Override
    public List<User> getAllList() {
        List<User> users = new ArrayList<>();
        List<UserEntity> listEntity = repository.listAll();
        // A null list from the repository becomes an empty result rather than null.
        if (listEntity != null) {
            for (UserEntity entity : listEntity) {
                User user = converter.fromRoom(entity);
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public LiveData<List<User>> getLiveListByQuery(@Nullable SsoQuery q) {
        if (q == null) return null;
        LiveData<List<UserEntity>> liveData = repository.observeList(q);
        if (liveData == null) return null;
        // A MediatorLiveData observes its source only while it has active observers itself.
        // Conversions therefore pause when nothing is listening and resume with the source's
        // latest list.
        MediatorLiveData<List<User>> result = new MediatorLiveData<>();
        result.addSource(liveData, list -> {
            if (list != null) {
                // Conversion runs on the database executor, so this callback returns at once and
                // the main thread does no conversion work. A null list posts nothing and leaves
                // the previous value in place.
                ServerRoomDatabase.EXECUTOR.execute(() -> {
                    List<User> lists = new ArrayList<>();
                    for (UserEntity userEntity : list) {
                        AuthFlags authFlags = new AuthFlags(userEntity.accountType);
                        // An entity carrying both flags is split into one user per account type
                        if (authFlags.isSet(0) && authFlags
                                .isSet(1) ) {

                            // The same entity object is converted twice with accountType
                            // overwritten in between, so fromRoom must copy the value it reads.
                            // The entity is left holding the ofSso count. Example: with flags 0
                            // and 1 set, the output holds two Users, the first built with the
                            // ofSpid count and the second with the ofSso count.
                            userEntity.accountType = AuthFlags.ofSpid().count();
                            lists.add(converter.fromRoom(userEntity));
                            userEntity.accountType = AuthFlags.ofSso().count();
                            lists.add(converter.fromRoom(userEntity));
                        } else {
                            lists.add(converter.fromRoom(userEntity));
                        }
                    }
                    result.postValue(lists);
                });
            }
        });
        return result;
    }

    @Override
    public List<User> getListByQuery(@Nullable SsoQuery q) {
        List<User> users = new ArrayList<>();
        // The query is passed to the repository even when it is null, whereas the other query
        // methods here return null first.
        List<UserEntity> listEntity = repository.queryList(q);
        if (listEntity != null) {
            for (UserEntity entity : listEntity) {
                User user = converter.fromRoom(entity);
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public LiveData<List<User>> getAll() {
        LiveData<List<UserEntity>> liveData = repository.getAll();
        if (liveData == null) return null;
        MediatorLiveData<List<User>> result = new MediatorLiveData<>();
        // Uses the same relay, executor conversion and two-flag split as getLiveListByQuery, but
        // over every stored user.
        result.addSource(liveData, list -> {
            if (list != null) {
                ServerRoomDatabase.EXECUTOR.execute(() -> {
                    List<User> lists = new ArrayList<>();
                    for (UserEntity userEntity : list) {
                        AuthFlags authFlags = new AuthFlags(userEntity.accountType);
                        // An entity carrying both flags is split into one user per account type
                        if (authFlags.isSet(0) && authFlags
                                .isSet(1) ) {

                            userEntity.accountType = AuthFlags.ofSpid().count();
                            lists.add(converter.fromRoom(userEntity));
                            userEntity.accountType = AuthFlags.ofSso().count();
                            lists.add(converter.fromRoom(userEntity));
                        } else {
                            lists.add(converter.fromRoom(userEntity));
                        }
                    }
                    result.postValue(lists);
                });
            }
        });
        return result;
    }

    @Override
    public LiveData<User> getLiveByQuery(@Nullable SsoQuery q) {
        if (q == null) return null;

        LiveData<UserEntity> liveData = repository.observeOne(q);
        if (liveData == null) return null;
        MutableLiveData<User> result = new MutableLiveData<>();
        // Passes this view model in so the observer can use its converter; the observer detaches
        // after the first emission.
        liveData.observeForever(new FirstUserObserver(this, liveData, result));
        return result;
    }

    @Override
    public User getByQuery(@Nullable SsoQuery q) {
        if (q == null) return null;
        UserEntity userEntity = repository.queryOne(q);
        // A missing entity gives null rather than a converted empty user.
        if (userEntity != null) {
            return converter.fromRoom(userEntity);
        }
        return null;
    }

    @Override
    public void write(@Nullable User user) {
        if (user == null) return;
        repository.write(converter.toRoom(user));
    }
}
