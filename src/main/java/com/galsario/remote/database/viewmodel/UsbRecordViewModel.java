/*
 * Stores per-server lists of auto-redirect USB devices for one user. The repository keys each list
 * by a BaseQuery of userId and server uid, and the whole list is written as one UsbRecord each
 * time. getDevices loads a list once and also refreshes an in-memory cache, records plus
 * recordsServerUid. insertDevice and replaceDevice use that cache when it matches the server;
 * otherwise they chain onto getDevices, then write the changed list and update the cache.
 * removeDevice deletes the stored record and drops the cache. Because getDevices uses
 * observeForever, it and both edit methods must run on the main thread, and their true result
 * means only that the request was accepted.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.UsbRecord;
import com.galsario.remote.database.room.UsbEntity;
import com.galsario.remote.database.utils.UsbListConverter;
import com.galsario.remote.database.viewmodel.repository.ContactRepository;
import com.galsario.remote.usb.AutoRedirectDevice;
import com.galsario.remote.usb.AutoRedirectStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbRecordViewModel extends ViewModel implements AutoRedirectStore {

    private final Logger                  logger    = LoggerFactory.getLogger("ST-Database");
    private final UsbListConverter        converter = new UsbListConverter();
    private final ContactRepository       repository;
    /**
     * Fixed for the life of the view model, and combined with a server uid in every query and
     * record.
     */
    private final String                  userId;

    /**
     * Holds the list from the last getDevices call, for the server in recordsServerUid. It is null
     * until a load finishes and again after removeDevice.
     */
    @Nullable
    private List<AutoRedirectDevice> records;
    @Nullable
    private String recordsServerUid;

    public UsbRecordViewModel(ContactRepository repository, String userId) {
        this.repository = repository;
        this.userId = userId;
    }

    @Override
    public boolean insertDevice(final String serverUid, final AutoRedirectDevice device) {
        if (serverUid == null || device == null) {
            logger.warn("UsbRecordViewModel add failed");
            return false;
        }
        // The cache is used only when it is loaded and belongs to this server; otherwise the list
        // is read first. Example: if the cache holds [A, B] for s1, insertDevice(s2, C) loads s2's
        // list instead.
        if (records == null || !serverUid.equals(recordsServerUid)) {
            final LiveData<List<AutoRedirectDevice>> liveData = getDevices(serverUid);

            liveData.observeForever(new Observer<List<AutoRedirectDevice>>() {
                @Override
                public void onChanged(List<AutoRedirectDevice> ret) {
                    liveData.removeObserver(this);
                    // getDevices' own observer has already set records to a copy of ret for this
                    // server before this runs, so adding device to both keeps the cache equal to
                    // what is stored. Example: stored [A, B] plus C writes [A, B, C], and the
                    // cache becomes [A, B, C]. If the repository gives no stream, nothing is
                    // written, yet true is still returned.
                    if (ret != null) {
                        ret.add(device);
                        UsbRecord record = new UsbRecord(userId, serverUid, ret);
                        repository.write(converter.toRoom(record));
                        if (records != null) {
                            records.add(device);
                        }
                    }
                }
            });
        } else {
            // The cache is copied before adding, so the written list and the cache are separate
            // objects. Duplicates are not checked, so inserting a device that is already present
            // stores it twice.
            final List<AutoRedirectDevice> ret = new ArrayList<>(records);
            ret.add(device);
            UsbRecord record = new UsbRecord(userId, serverUid, ret);
            repository.write(converter.toRoom(record));
            records.add(device);
        }
        return true;
    }
    @Override
    public boolean removeDevice(final String serverUid) {
        logger.trace("");
        if (serverUid == null) {
            logger.warn("UsbRecordViewModel clear failed");
            return false;
        }
        BaseQuery query = new BaseQuery(userId, serverUid);
        repository.deleteBy(query);
        // Clearing records makes the next insert or replace reload from the repository.
        // recordsServerUid keeps its old value, but it is never read while records is null.
        records = null;
        return true;
    }

    @NonNull
    @Override
    public LiveData<List<AutoRedirectDevice>> getDevices(final String serverUid) {
        logger.trace("");

        // A null serverUid or a null stream returns a LiveData that never gets a value.
        final MutableLiveData<List<AutoRedirectDevice>> result = new MutableLiveData<>();
        if (serverUid != null) {
            BaseQuery query = new BaseQuery(userId, serverUid);
            final LiveData<UsbEntity> liveData = repository.observeOne(query);

            if (liveData != null) {
                liveData.observeForever(new Observer<UsbEntity>() {
                    @Override
                    public void onChanged(UsbEntity usbEntity) {
                        liveData.removeObserver(this);
                        List<AutoRedirectDevice> ret = new ArrayList<>();
                        // When no entity is stored, the result is an empty list rather than null,
                        // so callers can always append to it.
                        if (usbEntity != null) {
                            UsbRecord record = converter.fromRoom(usbEntity);
                            ret.addAll(record.usbList);
                        }
                        logger.trace("list, liveData list:{}", ret);
                        result.postValue(ret);
                        // The cache gets its own copy, so a caller's later edits to the posted
                        // list do not change records.
                        records = new ArrayList<>(ret);
                        recordsServerUid = serverUid;
                    }
                });
            }
        }
        return result;
    }

    public String getUserId() {
        return userId;
    }
    @Override
    public boolean replaceDevice(final String serverUid, final AutoRedirectDevice device) {
        logger.trace("");
        if (serverUid == null || device == null) {
            logger.warn("UsbRecordViewModel remove failed");
            return false;
        }
        if (records == null || !serverUid.equals(recordsServerUid)) {
            final LiveData<List<AutoRedirectDevice>> liveData = getDevices(serverUid);

            liveData.observeForever(new Observer<List<AutoRedirectDevice>>() {
                @Override
                public void onChanged(List<AutoRedirectDevice> ret) {
                    liveData.removeObserver(this);
                    if (ret != null) {

                        // The ordering is the same as in insertDevice: records already mirrors ret
                        // here, so removing from both keeps them equal. List.remove drops only the
                        // first element equal to device.
                        if (ret.remove(device)) {
                            UsbRecord record = new UsbRecord(userId, serverUid, ret);
                            repository.write(converter.toRoom(record));
                            if (records != null) {
                                records.remove(device);
                            }
                        }

                    }
                }
            });
        } else {
            final List<AutoRedirectDevice> ret = new ArrayList<>(records);

            // The list is written only when device was found. Example: a cache of [A, B, C] for s1
            // and device B writes [A, C]; device D writes nothing but still returns true.
            if (ret.remove(device)) {
                UsbRecord record = new UsbRecord(userId, serverUid, ret);
                repository.write(converter.toRoom(record));
                records.remove(device);
            }
        }
        return true;
    }
}
