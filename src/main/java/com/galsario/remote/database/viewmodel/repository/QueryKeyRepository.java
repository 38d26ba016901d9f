/*
 * Stores ServerMac rows through ServerMacDao, addressed by a BaseQuery's userId and optional uuid.
 * Writes and deletes are queued on ServerRoomDatabase.EXECUTOR. Reads call the DAO on the caller's
 * thread or return its LiveData. List reads filter by userId only. Single-row reads need a uuid
 * and otherwise return null.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.ServerMac;
import com.galsario.remote.database.room.ServerMacDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class QueryKeyRepository implements Repository<BaseQuery, ServerMac> {
    private final ServerMacDao dao;

    public QueryKeyRepository(ServerMacDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<ServerMac> values) {
        if (values == null) {
            return;
        }
        // Runs as one background task, so the method returns before any row is stored.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insertAll(values);
        });
    }

    @Override
    public List<ServerMac> listAll() {
        return dao.findAll();
    }

    @Override
    public LiveData<List<ServerMac>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull ServerMac value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insert(value);
        });
    }

    @Override
    public void deleteBy(@NonNull BaseQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // A null uuid widens the delete to every ServerMac row of the user.
            if (query.uuid != null) {
                dao.deleteByUserIdAndUuid(query.userId, query.uuid);
            } else {
                dao.deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<ServerMac>> observeList(@NonNull BaseQuery query) {
        // The uuid is ignored here, so every row of the user is listed, and queryList below does
        // the same.
        return dao.observeByUserId(query.userId);
    }

    @Override
    public List<ServerMac> queryList(@NonNull BaseQuery query) {
        return dao.findAllByUserId(query.userId);
    }

    @Override
    public LiveData<ServerMac> observeOne(@NonNull BaseQuery query) {
        // Without a uuid no single row can be chosen, so null is returned instead of a LiveData.
        return (query.uuid != null) ? dao.observeByUserIdAndUuid(query.userId, query.uuid) : null;
    }

    @Override
    public ServerMac queryOne(@NonNull BaseQuery query) {
        return (query.uuid != null) ? dao.findByUserIdAndUuid(query.userId, query.uuid) : null;
    }

    @Override
    public void write(@NonNull ServerMac r) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // Unlike insert, this calls insertOrReplace, so writing a row that is already present
            // goes through that DAO method.
            dao.insertOrReplace(r);
        });
    }
}
