/*
 * Wraps UsbDao behind the generic Repository contract, keyed by BaseQuery's userId and an optional
 * uuid. Reads call the DAO directly on the caller's thread, while inserts, deletes and writes run
 * as tasks on ServerRoomDatabase.EXECUTOR.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.UsbEntity;
import com.galsario.remote.database.room.UsbDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactRepository implements Repository<BaseQuery, UsbEntity> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    public final UsbDao dao;

    public ContactRepository(UsbDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<UsbEntity> values) {
        // A null list is dropped here, before any task is queued.
        if (values == null) {
            return;
        }
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertAll(values));
    }

    @Override
    public List<UsbEntity> listAll() {
        return dao.listAll();
    }

    @Override
    public LiveData<List<UsbEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull UsbEntity value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insert(value));
    }

    @Override
    public void deleteBy(@NonNull BaseQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // The uuid decides the scope when the task runs. With a uuid, only the matching
            // user-and-uuid entry goes; without one, every entry of that user is deleted.
            if (query.uuid != null) {
                dao.deleteByUserAndUuid(query.userId, query.uuid);
            } else {
                dao.deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<UsbEntity>> observeList(@NonNull BaseQuery query) {
        // Lists use only userId; any uuid in the query is ignored.
        return dao.observeByUserId(query.userId);
    }

    @Override
    public List<UsbEntity> queryList(@NonNull BaseQuery query) {
        return dao.getByUserId(query.userId);
    }

    @Override
    public LiveData<UsbEntity> observeOne(@NonNull BaseQuery query) {
        // Single-entry lookups need a uuid. Without one the method returns null and never asks the
        // DAO.
        if (query.uuid == null) {
            return null;
        }
        return dao.observeByUserAndUuid(query.userId, query.uuid);
    }

    @Override
    public UsbEntity queryOne(@NonNull BaseQuery query) {
        if (query.uuid == null) {
            return null;
        }
        return dao.getByUserAndUuid(query.userId, query.uuid);
    }

    @Override
    public void write(@NonNull UsbEntity value) {
        // write goes through insertOrReplace while insert uses insert, so the DAO's conflict rules
        // decide how the two differ.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertOrReplace(value));
    }
}
