/*
 * Adapts a DeviceRepository of ServerRecent rows to the CrudOperations contract over RecentServer
 * objects, keyed by AddressQuery. Every read converts rows with MainConverter.fromRoom and every
 * write converts with toRoom before reaching the repository, so the converter field is the only
 * bridge between the two types. A null key or item ends a call early: writes then do nothing and
 * reads return null. The live list stays connected to the database through a MediatorLiveData,
 * while the live single value is a one-time copy of the first emission.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.AddressQuery;
import com.galsario.remote.database.RecentServer;
import com.galsario.remote.database.room.ServerRecent;
import com.galsario.remote.database.utils.MainConverter;
import com.galsario.remote.database.viewmodel.repository.DeviceRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceViewModel extends ViewModel implements CrudOperations<AddressQuery, RecentServer> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final DeviceRepository repository;
    private final MainConverter converter = new MainConverter();

    public DeviceViewModel(DeviceRepository repository) {
        this.repository = repository;
    }

    @Override
    public void insert(@Nullable RecentServer recentServer) {
        if (recentServer == null) {
            return;
        }
        repository.insert(converter.toRoom(recentServer));
    }

    @Override
    public void deleteByQuery(@Nullable AddressQuery mac) {
        if (mac == null) {
            return;
        }
        repository.deleteBy(mac);
    }

    @Override
    @UiThread
    public LiveData<List<RecentServer>> getLiveListByQuery(@Nullable AddressQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<List<ServerRecent>> source = repository.observeList(uuid);
        if (source == null) return null;
        MediatorLiveData<List<RecentServer>> result = new MediatorLiveData<>();
        // addSource only listens while result has an active observer, so each later database
        // change is converted again for as long as the UI observes it; a null emission is skipped
        // and result keeps its previous list.
        result.addSource(source, sessionData -> {
            if (sessionData != null) {
                List<RecentServer> EntitiList = new ArrayList<>();
                for (ServerRecent session : sessionData) {
                    EntitiList.add(converter.fromRoom(session));
                }
                result.setValue(EntitiList);
            }
        });
        return result;
    }

    @Override
    public List<RecentServer> getListByQuery(@Nullable AddressQuery mac) {
        if (mac == null) {
            return null;
        }
        // A null answer from the repository yields an empty list rather than null; for example,
        // two stored rows come back as two RecentServer objects in the same order.
        List<RecentServer> EntitiList = new ArrayList<>();
        List<ServerRecent> SessionDataArrayList = repository.queryList(mac);
        if (SessionDataArrayList != null) {
            for (ServerRecent session : SessionDataArrayList) {
                EntitiList.add(converter.fromRoom(session));
            }
        }
        return EntitiList;
    }

    @Override
    public void insertAll(@Nullable List<RecentServer> list) {
        if (list == null) return;
        List<ServerRecent> EntitiList = new ArrayList<>();
        for (RecentServer session : list) {
            EntitiList.add(converter.toRoom(session));
        }
        repository.insertAll(EntitiList);
    }

    @Override
    public LiveData<RecentServer> getLiveByQuery(@Nullable AddressQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<ServerRecent> source = repository.observeOne(uuid);
        if (source == null) return null;
        MutableLiveData<RecentServer> result = new MutableLiveData<>();
        // The observer removes itself on the first emission, so result holds only that first value
        // and later database changes are not forwarded; observeForever and setValue both require
        // the main thread.
        source.observeForever(new Observer<ServerRecent>() {
            @Override
            public void onChanged(final ServerRecent mac) {
                source.removeObserver(this);
                result.setValue(converter.fromRoom(mac));
            }
        });
        return result;
    }


    @Override
    public List<RecentServer> getAllList() {
        return null;
    }

    @Override
    public RecentServer getByQuery(@Nullable AddressQuery mac) {
        if (mac == null) {
            return null;
        }
        // The missing-row case is checked here, so the converter is never called with null on this
        // path.
        final ServerRecent session = repository.queryOne(mac);
        if (session != null) {
            return converter.fromRoom(session);
        } else {
            return null;
        }
    }

    @Override
    public void write(@Nullable RecentServer recentServer) {
        if (recentServer == null) {
            return;
        }
        repository.write(converter.toRoom(recentServer));
    }

    @Override
    public LiveData<List<RecentServer>> getAll() {
        return null;
    }
}
