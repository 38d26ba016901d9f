/*
 * Adapts ProfileRepository to the CrudOperations contract over Credential values, converting in
 * both directions through an EncryptedSessionConverter built from the supplied Crypto. Writes and
 * synchronous reads convert on the calling thread and go straight to the repository. There are two
 * storage paths: ServerCredential rows use toRoom and fromRoom, while SshServerCredential rows use
 * toRoomPlain and fromRoomPlain through update, replace, getLiveBySearch and getLiveRoomsByQuery.
 * Each LiveData reader attaches a one-shot observer to the repository's LiveData, converts the
 * first emission on ServerRoomDatabase.EXECUTOR and posts it into a fresh MutableLiveData.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.HostQuery;
import com.galsario.remote.database.room.ServerCredential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.SshServerCredential;
import com.galsario.remote.database.utils.EncryptedSessionConverter;
import com.galsario.remote.database.viewmodel.repository.ProfileRepository;
import com.galsario.remote.security.Crypto;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ViewModel over the Room server credentials, converted through a crypto-backed converter
 */
public class CryptoServerViewModel extends ViewModel implements CrudOperations<BaseQuery, Credential> {
    private final Logger log = LoggerFactory.getLogger("ST-Database");

    /**
     * Built once per ViewModel from the constructor's Crypto and used by every read and write
     * path, including the executor tasks below.
     */
    final EncryptedSessionConverter converter;

    private final ProfileRepository repository;

    /**
     * The Crypto is handed to the converter unchanged, and it can be null when the factory found
     * no CryptoFactory.
     */
    public CryptoServerViewModel(ProfileRepository repository, Crypto crypto) {
        this.repository = repository;
        this.converter = new EncryptedSessionConverter(crypto);
    }

    @Override
    public void insert(@Nullable Credential credential) {
        // A null credential is silently ignored; every write method here returns early the same
        // way before touching the converter or repository.
        if (credential == null) {
            return;
        }
        repository.insert(converter.toRoom(credential));
    }

    @Override
    public void deleteByQuery(@Nullable BaseQuery aid) {
        if (aid == null) return;
        repository.deleteBy(aid);
    }

    /**
     * update the ssh info of a credential
     *
     * @param credential the latest Credential data to be stored
     */
    public void update(@Nullable Credential credential) {
        if (credential == null) {
            return;
        }

        // Uses the plain SSH conversion and updateSsh, not the ServerCredential path that insert
        // and write use.
        repository.updateSsh(converter.toRoomPlain(credential));
    }

    public void removeByQuery(@Nullable BaseQuery aid) {
        if (aid == null) return;
        // Delegates to syncSsh, whereas deleteByQuery uses deleteBy for the same kind of query.
        repository.syncSsh(aid);
    }

    /**
     * Get Credential object from Room db for the given query
     *
     * @param sshQuery query of the credential
     * @return Credential object
     */
    @MainThread
    public LiveData<Credential> getLiveBySearch(@Nullable HostQuery sshQuery) {
        // A null query, or a null LiveData from the repository, yields null, so callers must check
        // before observing.
        if (sshQuery == null) {
            return null;
        }

        final LiveData<SshServerCredential> source = repository.observeSsh(sshQuery);
        if (source == null) return null;

        final MutableLiveData<Credential> result = new MutableLiveData<>();
        // observeForever needs no LifecycleOwner but must be called on the main thread, which is
        // why this method is marked @MainThread.
        source.observeForever(new Observer<SshServerCredential>() {
            @MainThread
            @Override
            public void onChanged(SshServerCredential item) {
                // Detaching on the first callback makes this a one-shot read: the result receives
                // one converted value and does not follow later database changes.
                source.removeObserver(this);
                // Conversion runs on the database executor, so the result is filled with
                // postValue; setValue is only allowed on the main thread.
                ServerRoomDatabase.EXECUTOR.execute(() -> {
                    Credential credential = converter.fromRoomPlain(item);
                    result.postValue(credential);
                });
            }
        });
        return result;
    }

    @Override
    public void insertAll(@Nullable List<Credential> list) {
        if (list == null) {
            return;
        }

        // All entries are converted first and then handed to the repository in a single insertAll
        // call.
        final List<ServerCredential> rooms = new ArrayList<>();
        for (Credential source : list) {
            rooms.add(converter.toRoom(source));
        }

        repository.insertAll(rooms);
    }

    @Override
    public LiveData<List<Credential>> getLiveListByQuery(@Nullable BaseQuery baseQuery) {
        if (baseQuery == null) {
            return null;
        }
        final LiveData<List<ServerCredential>> source = repository.observeList(baseQuery);
        if (source == null) return null;
        final MutableLiveData<List<Credential>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<ServerCredential>>() {
            @MainThread
            @Override
            public void onChanged(List<ServerCredential> servers) {
                source.removeObserver(this);
                // A null emission posts nothing and leaves the result without a value, whereas
                // getLiveRoomsByQuery posts an empty list in that case.
                if (servers != null) {
                    ServerRoomDatabase.EXECUTOR.execute(() -> {
                        List<Credential> credentials = new ArrayList<>();
                        for (ServerCredential server : servers) {
                            credentials.add(converter.fromRoom(server));
                        }
                        result.postValue(credentials);
                    });
                }
            }
        });

        return result;
    }

    @Override
    public List<Credential> getAllList() {
        // Never returns null: a null repository result yields an empty list.
        final List<Credential> credentials = new ArrayList<>();
        final List<ServerCredential> servers = repository.listAll();
        if (servers != null) {
            for (ServerCredential server : servers) {
                credentials.add(converter.fromRoom(server));
            }
        }

        return credentials;
    }

    @Override
    public List<Credential> getListByQuery(@Nullable BaseQuery query) {
        // A null query returns null, but a null repository result returns an empty list, so
        // callers can tell the two cases apart.
        if (query == null) {
            return null;
        }
        final List<Credential> credentials = new ArrayList<>();
        final List<ServerCredential> servers = repository.queryList(query);
        if (servers != null) {
            for (ServerCredential item: servers) {
                credentials.add(converter.fromRoom(item));
            }
        }

        return credentials;
    }

    @Override
    @MainThread
    public LiveData<Credential> getLiveByQuery(@Nullable BaseQuery baseQuery) {
        if (baseQuery == null) {
            return null;
        }
        final LiveData<ServerCredential> source = repository.observeOne(baseQuery);
        if (source == null) return null;
        final MutableLiveData<Credential> result = new MutableLiveData<>();
        source.observeForever(new Observer<ServerCredential>() {
            @MainThread
            @Override
            public void onChanged(ServerCredential room) {
                source.removeObserver(this);
                ServerRoomDatabase.EXECUTOR.execute(() -> {
                    Credential credential = converter.fromRoom(room);
                    result.postValue(credential);
                });
            }
        });

        return result;
    }

    @Override
    public LiveData<List<Credential>> getAll() {
        // Takes no query, so null is returned only when the repository supplies no LiveData.
        final LiveData<List<ServerCredential>> source = repository.getAll();
        if (source == null) return null;

        final MutableLiveData<List<Credential>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<ServerCredential>>() {
            @MainThread
            @Override
            public void onChanged(List<ServerCredential> rooms) {
                source.removeObserver(this);

                if (rooms != null) {
                    ServerRoomDatabase.EXECUTOR.execute(() -> {
                        final List<Credential> credentials = new ArrayList<>();
                        for (ServerCredential room : rooms) {
                            credentials.add(converter.fromRoom(room));
                        }
                        result.postValue(credentials);
                    });
                }
            }
        });

        return result;
    }

    /**
     * Generate Credential objects from Room db with a certain query
     *
     * @param query Query to describe what data to retrieve from room db
     * @return Credential objects
     */
    @MainThread
    public LiveData<List<Credential>> getLiveRoomsByQuery(@Nullable BaseQuery query) {
        if (query == null) {
            return null;
        }

        final LiveData<List<SshServerCredential>> source = repository.observeSshList(query);
        if (source == null) return null;

        final MutableLiveData<List<Credential>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<SshServerCredential>>() {
            @MainThread
            @Override
            public void onChanged(List<SshServerCredential> lists) {
                source.removeObserver(this);
                ServerRoomDatabase.EXECUTOR.execute(() -> {
                    final List<Credential> credentials = new ArrayList<>();
                    // Null and empty emissions both post an empty list, so observers receive a
                    // value once the source emits.
                    if (lists != null && !lists.isEmpty()) {
                        for (int i = 0; i < lists.size(); i++) {
                            credentials.add(converter.fromRoomPlain(lists.get(i)));
                        }
                    }
                    result.postValue(credentials);
                });
            }
        });

        return result;
    }

    @Override
    public Credential getByQuery(@Nullable BaseQuery query) {
        if (query == null) {
            return null;
        }
        // A missing row is passed to fromRoom as is, so what a miss returns depends on the
        // converter.
        final ServerCredential room = repository.queryOne(query);

        return converter.fromRoom(room);
    }

    @Override
    public void write(@Nullable Credential item) {
        if (item == null) return;
        repository.write(converter.toRoom(item));
    }

    /**
     * Save a Credential to room db
     *
     * @param credential Credential object that will be saved in room db
     */
    public void replace(@Nullable Credential credential) {
        if (credential == null) {
            return;
        }

        // Stores the row through saveSsh with the plain conversion; this is the SSH-row
        // counterpart of write.
        repository.saveSsh(converter.toRoomPlain(credential));
    }
}
