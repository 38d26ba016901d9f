/*
 * Exposes a UserRepository keyed by UserQuery through CrudOperations over RegionRecord, with a
 * ProfileConverter turning each record into an AssociateRegionEntity row and back. Writes are
 * converted and forwarded to the repository. Synchronous reads convert the rows the repository
 * returns. The LiveData reads attach a permanent observer to the repository's source, convert the
 * first emission into a new MutableLiveData and then detach, so each returned LiveData carries one
 * snapshot rather than following the table. A null query or record makes a method do nothing, or
 * return null.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.room.AssociateRegionEntity;
import com.galsario.remote.database.utils.ProfileConverter;
import com.galsario.remote.database.viewmodel.repository.UserRepository;
import com.galsario.remote.database.viewmodel.repository.UserRepository.UserQuery;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryDataViewModel extends ViewModel implements CrudOperations<UserQuery, RegionRecord> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final UserRepository repository;
    private final ProfileConverter mapper;

    public QueryDataViewModel(UserRepository repository) {
        // Each view model builds its own converter, and every conversion in both directions goes
        // through it.
        this.mapper = new ProfileConverter();
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable RegionRecord r) {
        // A null record is dropped here, so the repository is never called with null.
        if (r == null) {
            return;
        }
        repository.insert(mapper.toRoom(r));
    }

    @Override
    public void deleteByQuery(@Nullable UserQuery userQuery) {
        if (userQuery == null) {
            return;
        }
        repository.deleteBy(userQuery);
    }

    @Override
    public LiveData<List<RegionRecord>> getLiveListByQuery(@Nullable UserQuery userQuery) {
        // A null query gives null rather than an empty LiveData, so callers must check the result
        // before observing it.
        if (userQuery == null) {
            return null;
        }

        final LiveData<List<AssociateRegionEntity>> source = repository.observeList(userQuery);
        // Also yields null when the repository has no LiveData for this query.
        if (source == null) {
            return null;
        }
        final MutableLiveData<List<RegionRecord>> result = new MutableLiveData<>();

        // observeForever takes no lifecycle owner, so this observer stays registered until its own
        // onChanged removes it. If the source never emits, it stays attached and the result never
        // gets a value.
        source.observeForever(new Observer<List<AssociateRegionEntity>>() {
            @Override
            public void onChanged(List<AssociateRegionEntity> rooms) {
                // The observer detaches before converting, so only the first emitted list reaches
                // the result. For example, a row inserted after that first emission never shows up
                // in the returned LiveData.
                source.removeObserver(this);
                // A null emission leaves the result without any value. An empty list becomes an
                // empty RegionRecord list.
                if (rooms != null) {
                    List<RegionRecord> list = new ArrayList<>();
                    for(AssociateRegionEntity el: rooms) {
                        list.add(mapper.fromRoom(el));
                    }
                    // setValue is allowed here because LiveData delivers onChanged on the main
                    // thread.
                    result.setValue(list);
                }
            }
        });


        return result;
    }

    @Override
    public List<RegionRecord> getListByQuery(@Nullable UserQuery userQuery) {
        if (userQuery == null) {
            return null;
        }
        // The list is created up front, so a repository that returns null gives an empty list.
        // Only a null query gives null.
        final List<RegionRecord> list = new ArrayList<>();
        final List<AssociateRegionEntity> rooms = repository.queryList(userQuery);
        if (rooms != null) {
            for(AssociateRegionEntity el: rooms) {
                list.add(mapper.fromRoom(el));
            }
        }
        return list;
    }

    /**
     * observeForever must be called on the main thread, which is why this method is restricted to
     * it.
     */
    @MainThread
    @Override
    public LiveData<RegionRecord> getLiveByQuery(@Nullable UserQuery userQuery) {
        if (userQuery == null) {
            return null;
        }

        final LiveData<AssociateRegionEntity> source = repository.observeOne(userQuery);
        if (source == null) {
            return null;
        }
        final MutableLiveData<RegionRecord> result = new MutableLiveData<>();

        source.observeForever(new Observer<AssociateRegionEntity>() {
            @Override
            public void onChanged(AssociateRegionEntity RoomRegionsAssociated) {
                // As with the list variant, only the first emitted entity is converted and
                // published.
                source.removeObserver(this);
                result.setValue(mapper.fromRoom(RoomRegionsAssociated));
            }
        });
        return result;
    }

    @Override
    public void insertAll(@Nullable List<RegionRecord> values) {
        if (values == null) {
            return;
        }

        // Converts every record in order into a new entity list and sends the whole batch to the
        // repository in one call. An empty input still reaches the repository as an empty list.
        final List<AssociateRegionEntity> list = new ArrayList<>();
        for(RegionRecord r: values) {
            list.add(mapper.toRoom(r));
        }

        repository.insertAll(list);
    }

    @Override
    public RegionRecord getByQuery(@Nullable UserQuery userQuery) {
        if (userQuery == null) {
            return null;
        }
        final AssociateRegionEntity entity = repository.queryOne(userQuery);
        // A missing row gives null, and the converter is never called with null.
        return (entity != null) ? mapper.fromRoom(entity) : null;
    }

    @Override
    public List<RegionRecord> getAllList() {
        final List<RegionRecord> list = new ArrayList<>();
        // Unlike the query variants there is no null guard on input, so this always returns a
        // list, which is empty when the repository has no rows or returns null.
        final List<AssociateRegionEntity> rooms = repository.listAll();
        if (rooms != null) {
            for(AssociateRegionEntity el: rooms) {
                list.add(mapper.fromRoom(el));
            }
        }
        return list;
    }

    @Override
    public void write(@Nullable RegionRecord r) {
        if (r == null) {
            return;
        }
        // Goes to repository.write instead of insert. The difference between the two is decided
        // entirely by the repository.
        repository.write(mapper.toRoom(r));
    }

    @Override
    public LiveData<List<RegionRecord>> getAll() {
        // Same one-shot conversion as getLiveListByQuery, over every row with no query filter.
        final LiveData<List<AssociateRegionEntity>> source = repository.getAll();
        if (source == null) {
            return null;
        }
        final MutableLiveData<List<RegionRecord>> result = new MutableLiveData<>();

        source.observeForever(new Observer<List<AssociateRegionEntity>>() {
            @Override
            public void onChanged(List<AssociateRegionEntity> rooms) {
                source.removeObserver(this);
                if (rooms != null) {
                    List<RegionRecord> list = new ArrayList<>();
                    for(AssociateRegionEntity el: rooms) {
                        list.add(mapper.fromRoom(el));
                    }
                    result.setValue(list);
                }
            }
        });


        return result;
    }
}
