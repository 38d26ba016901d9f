/*
 * Connects connection-option storage to the CRUD interface. Each method converts
 * ConnectOptionRecord values to or from Room ServerConnectOption entities with one DeviceConverter
 * and hands the work to a SessionRepository. insert, insertAll, deleteByQuery and write drop a
 * null argument without touching the repository. The plain list methods return entries in
 * repository order and give an empty list when the repository returns null. The LiveData methods
 * subscribe to the repository stream with observeForever, keep only its first emission, convert it
 * and post it to a fresh MutableLiveData, so callers receive a one-time snapshot rather than a
 * live view of the table.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.ConnectOptionRecord;
import com.galsario.remote.database.room.ServerConnectOption;
import com.galsario.remote.database.utils.DeviceConverter;
import com.galsario.remote.database.viewmodel.repository.SessionRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomViewModel extends ViewModel implements CrudOperations<BaseQuery, ConnectOptionRecord> {

    private final      Logger logger = LoggerFactory.getLogger("ST-Database");
    /**
     * One converter per view model, shared by every method here and by the anonymous observers
     * below.
     */
    private final      DeviceConverter converter = new DeviceConverter();
    /**
     * Supplied by RoomViewModelFactory; every storage call in this class goes through it.
     */
    private final      SessionRepository repository;


    public RoomViewModel(SessionRepository repository) {
        this.repository = repository;

    }

    @Override
    public void insert(@Nullable ConnectOptionRecord r) {
        if (r == null) return;
        ServerConnectOption roomResolution = converter.toRoom(r);
        repository.insert(roomResolution);
    }

    @Override
    public void insertAll(@Nullable List<ConnectOptionRecord> resolutions) {
        if (resolutions == null) return;
        // Every record is converted first and then passed in a single insertAll call, so the
        // repository receives the whole batch at once.
        List<ServerConnectOption> roomResolutions = new ArrayList<>();
        for (ConnectOptionRecord r : resolutions) {
            roomResolutions.add(converter.toRoom(r));
        }
        repository.insertAll(roomResolutions);
    }

    @Override
    public void deleteByQuery(@Nullable BaseQuery r) {
        if (r == null) return;
        repository.deleteBy(r);
    }

    @Override
    public List<ConnectOptionRecord> getAllList() {
        List<ConnectOptionRecord> resolutions = new ArrayList<>();
        List<ServerConnectOption> listEntity = repository.listAll();

        if (listEntity != null) {
            for (ServerConnectOption entity : listEntity) {
                ConnectOptionRecord resolution = converter.fromRoom(entity);
                resolutions.add(resolution);
            }
        }
        return resolutions;
    }

    @Override
    @MainThread
    public LiveData<ConnectOptionRecord> getLiveByQuery(@Nullable BaseQuery q) {
        // A null query, or a null stream from the repository, yields null rather than an empty
        // LiveData, so callers must check before observing.
        if (q == null) return null;
        final LiveData<ServerConnectOption> liveData = repository.observeOne(q);
        if (liveData == null) return null;

        final MutableLiveData<ConnectOptionRecord> result = new MutableLiveData<>();

        // observeForever must run on the main thread, which the @MainThread annotation states. The
        // observer has no lifecycle owner, so it stays registered until it removes itself.
        liveData.observeForever(new Observer<ServerConnectOption>() {
            @Override
            public void onChanged(ServerConnectOption roomResolution) {
                // Removing the observer first makes this one-shot: later changes to the stored row
                // never reach result.
                liveData.removeObserver(this);
                ConnectOptionRecord resolution = converter.fromRoom(roomResolution);
                // postValue hands the value to the main thread, so result is filled on a later
                // main-loop turn, not during this call.
                result.postValue(resolution);
            }
        });
        return result;
    }

    @Override
    public LiveData<List<ConnectOptionRecord>> getLiveListByQuery(@Nullable BaseQuery q) {
        if (q == null) return null;
        final LiveData<List<ServerConnectOption>> liveData = repository.observeList(q);
        if (liveData == null) return null;
        final MutableLiveData<List<ConnectOptionRecord>> result = new MutableLiveData<>();

        liveData.observeForever(new Observer<List<ServerConnectOption>>() {
            @Override
            public void onChanged(List<ServerConnectOption> rooms) {
                liveData.removeObserver(this);
                // A null first emission is used up without a post, and result then never gets a
                // value.
                if (rooms != null) {
                    List<ConnectOptionRecord> resolutions = new ArrayList<>();
                    for (ServerConnectOption entity : rooms) {
                        ConnectOptionRecord resolution = converter.fromRoom(entity);
                        resolutions.add(resolution);
                    }
                    result.postValue(resolutions);
                }
            }
        });
        return result;
    }

    @Override
    public List<ConnectOptionRecord> getListByQuery(@Nullable BaseQuery q) {
        // Unlike getAllList, a null query returns null instead of an empty list.
        if (q == null) return null;

        List<ConnectOptionRecord> resolutions = new ArrayList<>();
        List<ServerConnectOption> listEntity = repository.queryList(q);

        if (listEntity != null) {
            for (ServerConnectOption entity : listEntity) {
                ConnectOptionRecord resolution = converter.fromRoom(entity);
                resolutions.add(resolution);
            }
        }
        return resolutions;
    }

    @Override
    public LiveData<List<ConnectOptionRecord>> getAll() {
        // Uses the same one-shot pattern as getLiveListByQuery, over every stored option.
        final LiveData<List<ServerConnectOption>> all = repository.getAll();
        if (all == null) return null;
        final MutableLiveData<List<ConnectOptionRecord>> result = new MutableLiveData<>();

        all.observeForever(new Observer<List<ServerConnectOption>>() {
            @Override
            public void onChanged(List<ServerConnectOption> rooms) {
                all.removeObserver(this);
            if (rooms != null) {
                List<ConnectOptionRecord> resolutions = new ArrayList<>();
                for (ServerConnectOption entity : rooms) {
                    ConnectOptionRecord resolution = converter.fromRoom(entity);
                    resolutions.add(resolution);
                }
                result.postValue(resolutions);
            }
            }
        });
        return result;
    }

    @Override
    public void write(@Nullable ConnectOptionRecord r) {
        if (r == null) return;

        repository.write(converter.toRoom(r));
    }

    @Override
    public ConnectOptionRecord getByQuery(@Nullable BaseQuery q) {
        if (q == null) return null;
        ServerConnectOption entity = repository.queryOne(q);
        return converter.fromRoom(entity);
    }

}
