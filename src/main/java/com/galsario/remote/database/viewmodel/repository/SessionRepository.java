/*
 * Persists per-server connect options through ServerConnectOptionDao, with BaseQuery's userId and
 * an optional uuid selecting the rows. Reads run on the caller's thread; inserts, deletes and
 * write are queued on ServerRoomDatabase.EXECUTOR. DeviceRepository also deletes rows from this
 * table when sessionType 2 entries change.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.ServerConnectOption;
import com.galsario.remote.database.room.ServerConnectOptionDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionRepository implements Repository<BaseQuery, ServerConnectOption> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    /**
     * The field is public, so other code can call the DAO directly as well as through these
     * methods.
     */
    public final ServerConnectOptionDao dao;

    public SessionRepository(ServerConnectOptionDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<ServerConnectOption> values) {
        // A null list returns at once and queues nothing.
        if (values == null) {
            return;
        }
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertAll(values));
    }

    @Override
    public List<ServerConnectOption> listAll() {
        return dao.findAll();
    }

    @Override
    public LiveData<List<ServerConnectOption>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull ServerConnectOption value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insert(value));
    }

    @Override
    public void deleteBy(@NonNull BaseQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // With a uuid, only that user's option row for it is deleted. Without one, every
            // option row of the user is deleted.
            if (query.uuid != null) {
                dao.deleteByUserIdAndUuid(query.userId, query.uuid);
            } else {
                dao.deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<ServerConnectOption>> observeList(@NonNull BaseQuery query) {
        // Lists use only userId; the uuid is ignored.
        return dao.observeByUserId(query.userId);
    }

    @Override
    public List<ServerConnectOption> queryList(@NonNull BaseQuery query) {
        return dao.findByUserId(query.userId);
    }

    @Override
    public LiveData<ServerConnectOption> observeOne(@NonNull BaseQuery query) {
        // Single-row reads need a uuid and return null without a DAO call when it is null.
        if (query.uuid == null) {
            return null;
        }
        return dao.observeByUserIdAndUuid(query.userId, query.uuid);
    }

    @Override
    public ServerConnectOption queryOne(@NonNull BaseQuery query) {
        if (query.uuid == null) {
            return null;
        }
        return dao.findByUserIdAndUuid(query.userId, query.uuid);
    }

    @Override
    public void write(@NonNull ServerConnectOption value) {
        // write goes through replace while insert uses insert, so the DAO decides how each handles
        // an existing row.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.replace(value));
    }
}
