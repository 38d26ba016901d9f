/*
 * Adapts UserIdRepository to the CrudOperations contract over HostRecord values, keyed by String
 * queries, converting to and from AddedServerEntity rows with a PairConverter. Writes and list
 * reads delegate to the repository after conversion. getLiveListByQuery and getAll attach a
 * one-shot observer, convert the first emission on the main thread and post it into a new
 * MutableLiveData. The single-value readers getLiveByQuery and getByQuery return null for any
 * input.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.HostRecord;
import com.galsario.remote.database.room.AddedServerEntity;
import com.galsario.remote.database.utils.PairConverter;
import com.galsario.remote.database.viewmodel.repository.UserIdRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserViewModel extends ViewModel implements CrudOperations<String, HostRecord> {
    private final Logger log = LoggerFactory.getLogger("ST-Database");

    private final UserIdRepository repository;
    private final PairConverter converter;

    public UserViewModel(UserIdRepository repository) {
        this.converter = new PairConverter();
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable HostRecord record) {
        // Null records, ids and lists are dropped before they reach the converter or the
        // repository.
        if (record == null) return;

        repository.insert(converter.toRoom(record));
    }

    @Override
    public void deleteByQuery(@Nullable String id) {
        if (id == null) return;
        repository.deleteBy(id);
    }

    @Override
    public List<HostRecord> getListByQuery(@Nullable String query) {
        // A null query returns null; a null repository list returns an empty list.
        if (query == null) return null;

        final List<HostRecord> results = new ArrayList<>();
        //noinspection DataFlowIssue
        final List<AddedServerEntity> list = repository.queryList(query);
        if (list != null) {
            for (AddedServerEntity item : list) {
                results.add(converter.fromRoom(item));
            }
        }
        return results;
    }

    @Override
    public LiveData<HostRecord> getLiveByQuery(@Nullable String query) {
        // Returns null for every query without consulting the repository, so no single record can
        // be observed through this ViewModel.
        return null;
    }

    @MainThread
    @Override
    public LiveData<List<HostRecord>> getLiveListByQuery(@Nullable String query) {
        if (query == null) return null;

        final LiveData<List<AddedServerEntity>> source = repository.observeList(query);
        if (source == null) return null;

        final MutableLiveData<List<HostRecord>> result = new MutableLiveData<>();

        // observeForever must run on the main thread, hence @MainThread; removing the observer in
        // the first callback limits the result to one converted emission.
        source.observeForever(new Observer<List<AddedServerEntity>>() {
            @Override
            public void onChanged(List<AddedServerEntity> lists) {
                source.removeObserver(this);
                final List<HostRecord> results = new ArrayList<>();
                for (AddedServerEntity serverEntity : lists) {
                    results.add(converter.fromRoom(serverEntity));
                }
                result.postValue(results);
            }
        });

        return result;
    }

    @Override
    public HostRecord getByQuery(@Nullable String query) {
        // Always null regardless of the query, and the repository is not called.
        return null;
    }

    @Override
    public void insertAll(@Nullable List<HostRecord> list) {
        if (list == null) return;

        // All records are converted before a single insertAll call.
        final List<AddedServerEntity> addedServers = new ArrayList<>();
        for (HostRecord serverRecord : list) {
            addedServers.add(converter.toRoom(serverRecord));
        }

        repository.insertAll(addedServers);
    }

    @Override
    public void write(@Nullable HostRecord record) {
        if (record == null) return;

        repository.write(converter.toRoom(record));
    }

    @Override
    public List<HostRecord> getAllList() {
        // Never null: when the repository returns null, an empty list is returned instead.
        final List<HostRecord> addedServers = new ArrayList<>();
        final List<AddedServerEntity> records = repository.listAll();
        if (records != null) {
            for (AddedServerEntity serverRecord : records) {
                addedServers.add(converter.fromRoom(serverRecord));
            }
        }

        return addedServers;
    }

    @Override
    public LiveData<List<HostRecord>> getAll() {
        final LiveData<List<AddedServerEntity>> source = repository.getAll();
        // Takes no query, so null is returned only when the repository has no LiveData.
        if (source == null) return null;

        final MutableLiveData<List<HostRecord>> result = new MutableLiveData<>();
        source.observeForever(new Observer<List<AddedServerEntity>>() {
            @Override
            public void onChanged(List<AddedServerEntity> serverEntities) {
                source.removeObserver(this);
                final List<HostRecord> addedServers = new ArrayList<>();
                for (AddedServerEntity serverEntity : serverEntities) {
                    addedServers.add(converter.fromRoom(serverEntity));
                }

                // postValue delivers asynchronously on the main thread, even though the conversion
                // above has already run there.
                result.postValue(addedServers);
            }
        });

        return result;
    }
}
