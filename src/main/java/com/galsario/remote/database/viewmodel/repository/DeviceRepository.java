/*
 * Stores recent-server entries through ServerRecentDao and keeps the ServerConnectOptionDao rows
 * in step with them. Both DAOs come from the database obtained in the constructor. Entries are
 * keyed by userId, uuid and sessionType. When a sessionType 2 entry is inserted or deleted by key,
 * the connect options for that userId and uuid are deleted too. Changes run as
 * ServerRoomDatabase.EXECUTOR tasks, and reads call the DAO on the caller's thread.
 */
package com.galsario.remote.database.viewmodel.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.AddressQuery;
import com.galsario.remote.database.room.ServerRecent;
import com.galsario.remote.database.room.ServerRecentDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class DeviceRepository implements Repository<AddressQuery, ServerRecent> {

    private final ServerRecentDao dao;

    /**
     * Kept so that each task can fetch the connect-option DAO when it runs.
     */
    final ServerRoomDatabase database;

    public DeviceRepository(Context context) {
        database = ServerRoomDatabase.getInstance(context);
        this.dao = database.getServerRecentDao();
    }

    @Override
    public void insertAll(List<ServerRecent> values) {
        // Within this one task, every entry is upserted before the first connect-option delete
        // starts.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            for (ServerRecent item : values) {
                dao.upsertServer(item);
            }
            for (ServerRecent item : values) {
                // Entries of session type 2 also clear the matching connect options
                if (item.sessionType == 2) {
                    database.getServerConnectOptionDao().deleteByUserIdAndUuid(item.userId, item.uuid);
                }
            }
        });
    }

    @Override
    public List<ServerRecent> listAll() {
        return null;
    }

    @Override
    public LiveData<List<ServerRecent>> getAll() {
        return null;
    }

    @Override
    public void insert(@NonNull ServerRecent value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.upsertServer(value);
            if (value.sessionType == 2) {
                database.getServerConnectOptionDao().deleteByUserIdAndUuid(value.userId, value.uuid);
            }
        });
    }

    @Override
    public void deleteBy(@NonNull AddressQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // For example, a query with a uuid and sessionType 1 removes only that recent entry.
            // With sessionType 2 it also removes the connect options for that userId and uuid.
            // With no uuid, all of the user's recents and all their connect options go, whatever
            // the sessionType.
            if (query.uuid != null) {
                dao.deleteByKey(query.userId, query.uuid, query.sessionType);
                if (query.sessionType == 2) {
                    database.getServerConnectOptionDao().deleteByUserIdAndUuid(query.userId, query.uuid);
                }
            } else {
                dao.deleteAllByUser(query.userId);
                database.getServerConnectOptionDao().deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<ServerRecent>> observeList(@NonNull AddressQuery query) {
        // Lists use only userId, so entries of every sessionType are returned.
        return dao.observeAllByUser(query.userId);
    }

    @Override
    public List<ServerRecent> queryList(@NonNull AddressQuery query) {
        return dao.getAllByUser(query.userId);
    }

    @Override
    public LiveData<ServerRecent> observeOne(@NonNull AddressQuery query) {
        if (query.uuid == null) {
            return null;
        }
        // sessionType is part of the key, so the same userId and uuid under another session type
        // is a different entry.
        return dao.observeByKey(query.userId, query.uuid, query.sessionType);
    }

    @Override
    public ServerRecent queryOne(@NonNull AddressQuery query) {
        if (query.uuid == null) {
            return null;
        }
        return dao.getByKey(query.userId, query.uuid, query.sessionType);
    }

    @Override
    public void write(@NonNull ServerRecent value) {
        // Stores the entry whether or not it exists yet (upsertServer), without the connect-option
        // cleanup that insert performs.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.upsertServer(value));
    }
}
