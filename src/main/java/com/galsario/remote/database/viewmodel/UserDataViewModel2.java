/*
 * Exposes a UserIdRepository2 keyed by a user id string through CrudOperations over ServerInfo,
 * with a GsonConverter mapping each ServerInfo to a RegionEntity row and back. Writes convert and
 * forward. Synchronous reads convert what the repository returns. The LiveData reads wrap the
 * repository's source in an observer that converts its first emission into a fresh MutableLiveData
 * and then removes itself. Null ids or values make methods return early, with nothing done or null
 * returned.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.ServerInfo;
import com.galsario.remote.database.room.RegionEntity;
import com.galsario.remote.database.utils.GsonConverter;
import com.galsario.remote.database.viewmodel.repository.UserIdRepository2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDataViewModel2 extends ViewModel implements CrudOperations<String, ServerInfo> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final UserIdRepository2 repository;
    private final GsonConverter mapper;

    public UserDataViewModel2(UserIdRepository2 repository) {
        // This converter handles every conversion this view model makes in both directions.
        this.mapper = new GsonConverter();
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable ServerInfo r) {
        if (r == null) {
            return;
        }
        repository.insert(mapper.toRoom(r));
    }

    @Override
    public void deleteByQuery(@Nullable String userId) {
        // A null id deletes nothing and never reaches the repository.
        if (userId == null) {
            return;
        }
        repository.deleteBy(userId);
    }

    @Override
    public List<ServerInfo> getListByQuery(@Nullable String userId) {
        if (userId == null) {
            return null;
        }
        // Starts from an empty list, so a null result from the repository becomes an empty list.
        // Only a null id returns null.
        final List<ServerInfo> list = new ArrayList<>();
        final List<RegionEntity> rooms = repository.queryList(userId);
        if (rooms != null) {
            for(RegionEntity el: rooms) {
                list.add(mapper.fromRoom(el));
            }
        }
        return list;
    }

    /**
     * Main thread only, because observeForever checks that it is called there.
     */
    @MainThread
    @Override
    public LiveData<ServerInfo> getLiveByQuery(@Nullable String userId) {
        if (userId == null) {
            return null;
        }

        final LiveData<RegionEntity> source = repository.observeOne(userId);
        if (source == null) {
            return null;
        }
        final MutableLiveData<ServerInfo> result = new MutableLiveData<>();

        // The observer has no lifecycle owner and stays registered until its first onChanged, so a
        // source that never emits keeps it attached indefinitely.
        source.observeForever(new Observer<RegionEntity>() {
            @Override
            public void onChanged(RegionEntity RoomRegionsAssociated) {
                // Detaching first means later changes to the row never reach the returned
                // LiveData, which holds only the first converted value.
                source.removeObserver(this);
                result.setValue(mapper.fromRoom(RoomRegionsAssociated));
            }
        });
        return result;
    }

    @Override
    public LiveData<List<ServerInfo>> getLiveListByQuery(@Nullable String userId) {
        if (userId == null) {
            return null;
        }

        // Returns null instead of an empty LiveData when there is no id or no source, so observers
        // must check for null first.
        final LiveData<List<RegionEntity>> source = repository.observeList(userId);
        if (source == null) {
            return null;
        }
        final MutableLiveData<List<ServerInfo>> result = new MutableLiveData<>();

        source.observeForever(new Observer<List<RegionEntity>>() {
            @Override
            public void onChanged(List<RegionEntity> rooms) {
                source.removeObserver(this);
                // A null emission leaves the result with no value at all, while an empty list
                // publishes an empty list.
                if (rooms != null) {
                    List<ServerInfo> list = new ArrayList<>();
                    for(RegionEntity el: rooms) {
                        list.add(mapper.fromRoom(el));
                    }
                    result.setValue(list);
                }
            }
        });
        return result;
    }

    @Override
    public ServerInfo getByQuery(@Nullable String userId) {
        if (userId == null) {
            return null;
        }
        final RegionEntity entity = repository.queryOne(userId);
        // The converter only sees non-null entities here, and a missing row gives null.
        return (entity != null) ? mapper.fromRoom(entity) : null;
    }

    @Override
    public void insertAll(@Nullable List<ServerInfo> values) {
        if (values == null) {
            return;
        }

        // Converts every value in order and hands the whole batch to the repository in one call,
        // even when the list is empty.
        final List<RegionEntity> list = new ArrayList<>();
        for(ServerInfo r: values) {
            list.add(mapper.toRoom(r));
        }

        repository.insertAll(list);
    }

    @Override
    public void write(@Nullable ServerInfo r) {
        if (r == null) {
            return;
        }
        // Uses repository.write rather than insert. What separates the two is decided by the
        // repository.
        repository.write(mapper.toRoom(r));
    }

    @Override
    public List<ServerInfo> getAllList() {
        // Never null: rooms missing or null yields an empty list.
        final List<ServerInfo> list = new ArrayList<>();
        final List<RegionEntity> rooms = repository.listAll();
        if (rooms != null) {
            for(RegionEntity el: rooms) {
                list.add(mapper.fromRoom(el));
            }
        }
        return list;
    }

    @Override
    public LiveData<List<ServerInfo>> getAll() {
        final LiveData<List<RegionEntity>> source = repository.getAll();
        if (source == null) {
            return null;
        }
        final MutableLiveData<List<ServerInfo>> result = new MutableLiveData<>();

        // Same first-emission-only conversion as getLiveListByQuery, applied to every stored row.
        source.observeForever(new Observer<List<RegionEntity>>() {
            @Override
            public void onChanged(List<RegionEntity> rooms) {
                source.removeObserver(this);
                if (rooms != null) {
                    List<ServerInfo> list = new ArrayList<>();
                    for(RegionEntity el: rooms) {
                        list.add(mapper.fromRoom(el));
                    }
                    result.setValue(list);
                }
            }
        });

        return result;
    }
}
