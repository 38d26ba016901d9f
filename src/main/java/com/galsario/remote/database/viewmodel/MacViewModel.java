/*
 * Bridges a QueryKeyRepository of ServerMac rows to CrudOperations over MacRecord objects keyed by
 * BaseQuery, converting with StatsConverter in both directions. Synchronous list reads return
 * converted lists, falling back to an empty list when the repository gives none. Every LiveData
 * read here is one-shot: an observer attached with observeForever removes itself on the first
 * emission and copies the converted value into a fresh MutableLiveData. Callers therefore get a
 * snapshot rather than a stream, and must call those LiveData methods on the main thread because
 * observeForever and setValue require it.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.MacRecord;
import com.galsario.remote.database.room.ServerMac;
import com.galsario.remote.database.utils.StatsConverter;
import com.galsario.remote.database.viewmodel.repository.QueryKeyRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacViewModel extends ViewModel implements CrudOperations<BaseQuery, MacRecord> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final QueryKeyRepository repository;
    private final StatsConverter converter = new StatsConverter();

    public MacViewModel(QueryKeyRepository repository) {
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable MacRecord macRecord) {
        if (macRecord == null) {
            return;
        }
        repository.insert(converter.toRoom(macRecord));
    }

    @Override
    public void deleteByQuery(@Nullable BaseQuery mac) {
        if (mac == null) {
            return;
        }
        repository.deleteBy(mac);
    }

    @Override
    public LiveData<List<MacRecord>> getLiveListByQuery(@Nullable BaseQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<List<ServerMac>> source = repository.observeList(uuid);
        if (source == null) return null;
        MutableLiveData<List<MacRecord>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<ServerMac>>() {
            @Override
            public void onChanged(final List<ServerMac> list) {
                // The observer is detached before the null check, so a null first emission leaves
                // result without any value for good.
                source.removeObserver(this);
                if (list != null) {
                    List<MacRecord> EntitiList = new ArrayList<>();
                    for (ServerMac session : list) {
                        EntitiList.add(converter.fromRoom(session));
                    }
                    result.setValue(EntitiList);
                }
            }
        });
        return result;
    }

    @Override
    public List<MacRecord> getListByQuery(@Nullable BaseQuery mac) {
        if (mac == null) {
            return null;
        }
        List<MacRecord> EntitiList = new ArrayList<>();
        // A null repository result gives an empty list while a null key gives null, so the two
        // cases can be told apart by the caller.
        List<ServerMac> list = repository.queryList(mac);
        if (list != null) {
            for (ServerMac session : list) {
                EntitiList.add(converter.fromRoom(session));
            }
        }
        return EntitiList;
    }

    @Override
    public void insertAll(@Nullable List<MacRecord> list) {
        if (list == null) return;
        List<ServerMac> EntitiList = new ArrayList<>();
        for (MacRecord session : list) {
            EntitiList.add(converter.toRoom(session));
        }
        // Records are converted one by one and stored with a single repository call; a null
        // element is passed to toRoom as is.
        repository.insertAll(EntitiList);
    }

    @Override
    @UiThread
    public LiveData<MacRecord> getLiveByQuery(@Nullable BaseQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<ServerMac> source = repository.observeOne(uuid);
        if (source == null) return null;
        MutableLiveData<MacRecord> result = new MutableLiveData<>();
        source.observeForever(new Observer<ServerMac>() {
            @Override
            public void onChanged(final ServerMac mac) {
                source.removeObserver(this);
                result.setValue(converter.fromRoom(mac));
            }
        });
        return result;
    }

    @Override
    public List<MacRecord> getAllList() {
        List<MacRecord> EntitiList = new ArrayList<>();
        // listAll reads every row at once; for example, three stored rows give a list of three
        // MacRecord objects in repository order.
        List<ServerMac> list = repository.listAll();
        if (list != null) {
            for (ServerMac session : list) {
                EntitiList.add(converter.fromRoom(session));
            }
        }
        return EntitiList;
    }

    @Override
    public MacRecord getByQuery(@Nullable BaseQuery mac) {
        if (mac == null) {
            return null;
        }
        final ServerMac session = repository.queryOne(mac);
        // The row goes straight to the converter, so for a missing row the caller gets whatever
        // fromRoom returns for null.
        return converter.fromRoom(session);
    }

    @Override
    public void write(@Nullable MacRecord macRecord) {
        if (macRecord == null) {
            return;
        }
        repository.write(converter.toRoom(macRecord));
    }

    @Override
    public LiveData<List<MacRecord>> getAll() {
        // There is no key here, so the only early null return is when the repository gives no
        // LiveData; the first list is converted and the observer detaches, just as in
        // getLiveListByQuery.
        LiveData<List<ServerMac>> source = repository.getAll();
        if (source == null) return null;
        MutableLiveData<List<MacRecord>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<ServerMac>>() {
            @Override
            public void onChanged(final List<ServerMac> list) {
                source.removeObserver(this);
                if (list != null) {
                    List<MacRecord> EntitiList = new ArrayList<>();
                    for (ServerMac session : list) {
                        EntitiList.add(converter.fromRoom(session));
                    }
                    result.setValue(EntitiList);
                }
            }
        });
        return result;
    }
}
