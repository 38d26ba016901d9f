/*
 * Adapts QueryRepository to the CrudOperations contract over FeatureTimeRecord values, translating
 * to and from FeatureEntity rows with a ServerConverter created per ViewModel. Writes convert each
 * record and delegate directly, and synchronous reads convert whatever list or row the repository
 * returns. LiveData readers attach a one-shot observer to the repository's LiveData. They convert
 * the first emission inside the callback, on the main thread with no executor hop, and post the
 * converted value into a new MutableLiveData.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.FeatureQuery;
import com.galsario.remote.database.FeatureTimeRecord;
import com.galsario.remote.database.room.FeatureEntity;
import com.galsario.remote.database.utils.ServerConverter;
import com.galsario.remote.database.viewmodel.repository.QueryRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlainServerViewModel extends ViewModel implements CrudOperations<FeatureQuery, FeatureTimeRecord> {
    private final Logger log = LoggerFactory.getLogger("ST-Database");

    private final QueryRepository repository;
    private final ServerConverter converter;

    public PlainServerViewModel(QueryRepository repository) {
        this.converter = new ServerConverter();
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable FeatureTimeRecord record) {
        // Null records and queries never reach the repository: writes return early and reads
        // return null.
        if (record == null) return;
        repository.insert(converter.toRoom(record));
    }

    @Override
    public void deleteByQuery(@Nullable FeatureQuery query) {
        if (query == null) return;
        repository.deleteBy(query);
    }

    @Override
    public LiveData<List<FeatureTimeRecord>> getLiveListByQuery(@Nullable FeatureQuery query) {
        if (query == null) return null;

        final LiveData<List<FeatureEntity>> source = repository.observeList(query);
        if (source == null) return null;

        final MutableLiveData<List<FeatureTimeRecord>> result = new MutableLiveData<>();
        // Registering with observeForever requires the main thread, and removing the observer in
        // the first callback means only one emission is converted.
        source.observeForever(new Observer<List<FeatureEntity>>() {
            @Override
            public void onChanged(List<FeatureEntity> list) {
                source.removeObserver(this);
                if (list != null) {
                    final List<FeatureTimeRecord> histories = new ArrayList<>();
                    // Inside this loop the name source is the entity and shadows the outer
                    // LiveData; removeObserver above still refers to the LiveData because it runs
                    // before the loop.
                    for (FeatureEntity source : list) {
                        histories.add(converter.fromRoom(source));
                    }
                    // postValue delivers the list on the main thread later; a null list posts
                    // nothing and leaves the result unset.
                    result.postValue(histories);
                }
            }
        });
        return result;
    }

    @Override
    public List<FeatureTimeRecord> getListByQuery(@Nullable FeatureQuery query) {
        if (query == null) return null;

        final List<FeatureTimeRecord> results = new ArrayList<>();
        // A null query gives null, while a null repository answer gives an empty list.
        final List<FeatureEntity> histories = repository.queryList(query);
        if (histories != null) {
            for (FeatureEntity history : histories) {
                results.add(converter.fromRoom(history));
            }
        }

        return results;
    }

    @MainThread
    @Override
    public LiveData<FeatureTimeRecord> getLiveByQuery(@Nullable FeatureQuery query) {
        if (query == null) return null;
       final LiveData<FeatureEntity> source = repository.observeOne(query);
       if (source == null) return null;

       final MutableLiveData<FeatureTimeRecord> result = new MutableLiveData<>();
       source.observeForever(new Observer<FeatureEntity>() {
           @Override
           public void onChanged(FeatureEntity entity) {
               source.removeObserver(this);
               // The emitted entity goes to the converter as is, while getByQuery below returns
               // null itself for a missing row.
               result.postValue(converter.fromRoom(entity));
           }
       });
       return result;
    }

    @Override
    public void insertAll(@Nullable List<FeatureTimeRecord> list) {
        if (list == null) return;
        // Converts every record first, then inserts them all in one repository call.
        final List<FeatureEntity> livingServers = new ArrayList<>();
        for (FeatureTimeRecord credential : list) {
            livingServers.add(converter.toRoom(credential));
        }
        repository.insertAll(livingServers);
    }

    @Override
    public FeatureTimeRecord getByQuery(@Nullable FeatureQuery query) {
        if (query == null) return null;
        FeatureEntity history = repository.queryOne(query);
        // A missing row returns null without calling the converter.
        if (history != null) {
            return converter.fromRoom(history);
        }
        return null;
    }

    @Override
    public List<FeatureTimeRecord> getAllList() {
        // Never null: a null repository list becomes an empty result.
        final List<FeatureTimeRecord> results = new ArrayList<>();
        List<FeatureEntity> histories = repository.listAll();
        if (histories != null) {
            for (FeatureEntity history : histories) {
                results.add(converter.fromRoom(history));
            }
        }
        return results;
    }

    @Override
    public void write(@Nullable FeatureTimeRecord record) {
        if (record == null) return;
        repository.write(converter.toRoom(record));
    }

    @Override
    public LiveData<List<FeatureTimeRecord>> getAll() {
        final LiveData<List<FeatureEntity>> source = repository.getAll();
        // Takes no query, so null is returned only when the repository supplies no LiveData.
        if (source == null) return null;

        final MutableLiveData<List<FeatureTimeRecord>> results = new MutableLiveData<>();
        source.observeForever(new Observer<List<FeatureEntity>>() {
            @Override
            public void onChanged(List<FeatureEntity> rooms) {
                source.removeObserver(this);
                if (rooms != null) {
                    final List<FeatureTimeRecord> histories = new ArrayList<>();
                    for (FeatureEntity room : rooms) {
                        histories.add(converter.fromRoom(room));
                    }
                    results.postValue(histories);
                }
            }
        });

        return results;
    }
}
