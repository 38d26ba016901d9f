/*
 * Maps Lookup rows in a LookupRepository to ServerInfoRecord objects keyed by a plain String,
 * converting with ConfigConverter on every read and write. Keyed calls return early on a null key,
 * reads with null and writes with no effect. Synchronous list reads build a new list and fall back
 * to empty when the repository returns null. The three LiveData reads attach an observer with
 * observeForever that detaches on the first emission and copies the converted value into a fresh
 * MutableLiveData, so each call yields a one-time snapshot and must run on the main thread.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.ServerInfoRecord;
import com.galsario.remote.database.room.Lookup;
import com.galsario.remote.database.utils.ConfigConverter;
import com.galsario.remote.database.viewmodel.repository.LookupRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDataViewModel extends ViewModel implements CrudOperations<String, ServerInfoRecord> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final LookupRepository repository;
    private final ConfigConverter converter = new ConfigConverter();

    public UserDataViewModel(LookupRepository repository) {
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable ServerInfoRecord serverInfoRecord) {
        if (serverInfoRecord == null) {
            return;
        }
        repository.insert(converter.toRoom(serverInfoRecord));
    }

    @Override
    public void deleteByQuery(@Nullable String serial) {
        if (serial == null) {
            return;
        }
        repository.deleteBy(serial);
    }

    @Override
    public List<ServerInfoRecord> getListByQuery(@Nullable String serial) {
        if (serial == null) {
            return null;
        }
        List<ServerInfoRecord> SessionDataArrayList = new ArrayList<>();
        // A null or empty repository result both give an empty list; for example, a serial with no
        // rows yields size zero.
        List<Lookup> LookupList = repository.queryList(serial);
        if (LookupList != null) {
            for (Lookup config : LookupList) {
                SessionDataArrayList.add(converter.fromRoom(config));
            }
        }
        return SessionDataArrayList;
    }

    @Override
    @UiThread
    public LiveData<ServerInfoRecord> getLiveByQuery(@Nullable String serial) {
        if (serial == null) {
            return null;
        }
        LiveData<Lookup> source = repository.observeOne(serial);
        if (source == null) return null;
        MutableLiveData<ServerInfoRecord> result = new MutableLiveData<>();
        source.observeForever(new Observer<Lookup>() {
            @Override
            public void onChanged(final Lookup roomConfig) {
                // Removing the observer first means a later change to the row never reaches
                // result; a null first row is passed to fromRoom as is.
                source.removeObserver(this);
                result.setValue(converter.fromRoom(roomConfig));
            }
        });
        return result;
    }


    @Override
    public LiveData<List<ServerInfoRecord>> getLiveListByQuery(@Nullable String serial) {
        if (serial == null) {
            return null;
        }
        LiveData<List<Lookup>> source = repository.observeList(serial);
        if (source == null) return null;
        MutableLiveData<List<ServerInfoRecord>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<Lookup>>() {
            @Override
            public void onChanged(List<Lookup> roomConfigs) {
                // The observer is gone before the null check, so a null first list leaves result
                // without any value.
                source.removeObserver(this);
                if (roomConfigs != null) {
                    List<ServerInfoRecord> returnSessionData = new ArrayList<>();
                    for (Lookup config : roomConfigs) {
                        returnSessionData.add(converter.fromRoom(config));
                    }
                    result.setValue(returnSessionData);
                }
            }
        });
        return result;
    }

    @Override
    public ServerInfoRecord getByQuery(@Nullable String serial) {
        if (serial == null) {
            return null;
        }
        // Unlike getLiveByQuery, a missing row is caught here and never reaches the converter.
        final Lookup config = repository.queryOne(serial);
        if (config != null) {
            return converter.fromRoom(config);
        } else {
            return null;
        }
    }

    @Override
    public void insertAll(@Nullable List<ServerInfoRecord> list) {
        if (list == null) return;
        // All records are converted before one insertAll call, so the repository gets the batch in
        // input order.
        List<Lookup> myList = new ArrayList<>();
        for (ServerInfoRecord config : list) {
            myList.add(converter.toRoom(config));
        }
        repository.insertAll(myList);
    }

    @Override
    public void write(@Nullable ServerInfoRecord serverInfoRecord) {
        if (serverInfoRecord == null) return;
        // write and insert both convert with toRoom and differ only in which repository method
        // receives the row.
        repository.write(converter.toRoom(serverInfoRecord));
    }


    @Override
    public List<ServerInfoRecord> getAllList() {
        List<ServerInfoRecord> EntitiList = new ArrayList<>();
        // listAll takes no key; four stored rows give four ServerInfoRecord objects in the order
        // returned.
        List<Lookup> LookupList = repository.listAll();
        if (LookupList != null) {
            for (Lookup config : LookupList) {
                EntitiList.add(converter.fromRoom(config));
            }
        }
        return EntitiList;
    }

    @Override
    public LiveData<List<ServerInfoRecord>> getAll() {
        LiveData<List<Lookup>> source = repository.getAll();
        if (source == null) return null;
        MutableLiveData<List<ServerInfoRecord>> result = new MutableLiveData<>();
        // Same one-shot pattern as getLiveListByQuery but over every row; with no key to check,
        // only a null source makes this return null.
        source.observeForever(new Observer<List<Lookup>>() {
            @Override
            public void onChanged(List<Lookup> roomConfigs) {
                source.removeObserver(this);
                if (roomConfigs != null) {
                    List<ServerInfoRecord> returnSessionData = new ArrayList<>();
                    for (Lookup config : roomConfigs) {
                        returnSessionData.add(converter.fromRoom(config));
                    }
                    result.setValue(returnSessionData);
                }
            }
        });
        return result;
    }
}
