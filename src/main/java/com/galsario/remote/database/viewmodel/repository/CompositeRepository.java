/*
 * Each write or delete queues one task on ServerRoomDatabase.EXECUTOR and returns before it runs.
 * Inside the task, the connection-option, credential and MAC DAOs are called in that order for
 * each row. Deletes pick between a userId-and-uuid form and a userId-only form by whether the
 * query has a uuid. Single-row reads also require a uuid and go through detailDao. The list reads
 * return null.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.ServerConnectOptionDao;
import com.galsario.remote.database.room.ServerMacDao;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.ServerCredentialRow;
import com.galsario.remote.database.room.ServerDetailDao;
import com.galsario.remote.database.room.ServerCredentialDao;

import java.util.List;

/**
 * Spreads one ServerCredentialRow across three tables: connection options, credentials and MAC
 * rows. Single-row reads come back through detailDao, which is used only for reads.
 */
public class CompositeRepository implements Repository<BaseQuery, ServerCredentialRow> {
    private final ServerDetailDao detailDao;
    public final ServerConnectOptionDao connectOptionDao;
    private final ServerCredentialDao credentialDao;

    private final ServerMacDao macDao;

    public CompositeRepository(ServerDetailDao detailDao,
                               ServerConnectOptionDao connectOptionDao,
                               ServerCredentialDao credentialDao,
                               ServerMacDao macDao) {
        this.detailDao = detailDao;
        this.connectOptionDao = connectOptionDao;
        this.credentialDao = credentialDao;
        this.macDao = macDao;
    }

    @Override
    public void insertAll(List<ServerCredentialRow> values) {
        if (values == null) {
            return;
        }
        // The whole batch runs as one executor task, so the rows are stored in list order after
        // this method has returned.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            for (ServerCredentialRow row : values) {
                connectOptionDao.insert(row.toConnectionSettings());
                credentialDao.insertCredential(row.toCredentialInfo());
                macDao.insert(row.toDeviceInfo());
            }
        });
    }

    @Override
    public List<ServerCredentialRow> listAll() {
        // Always null, as are getAll, observeList and queryList below. Callers have to handle a
        // null list.
        return null;
    }

    @Override
    public LiveData<List<ServerCredentialRow>> getAll() {
        return null;
    }

    @Override
    public void insert(@NonNull ServerCredentialRow value) {
        // The three DAO inserts happen later on the executor, so a read made right after this call
        // may not see the row yet.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            connectOptionDao.insert(value.toConnectionSettings());
            credentialDao.insertCredential(value.toCredentialInfo());
            macDao.insert(value.toDeviceInfo());
        });
    }

    @Override
    public void deleteBy(@NonNull BaseQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // With a uuid, only that row is removed from each table. Without one, for example
            // userId "u" and uuid null, every row of user "u" is removed from all three tables.
            if (query.uuid != null) {
                connectOptionDao.deleteByUserIdAndUuid(query.userId, query.uuid);
                credentialDao.deleteCredential(query.userId, query.uuid);
                macDao.deleteByUserIdAndUuid(query.userId, query.uuid);
            } else {
                connectOptionDao.deleteByUserId(query.userId);
                credentialDao.deleteCredentialsByUserId(query.userId);
                macDao.deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<ServerCredentialRow>> observeList(@NonNull BaseQuery query) {
        return null;
    }

    @Override
    public List<ServerCredentialRow> queryList(@NonNull BaseQuery query) {
        return null;
    }

    @Override
    public LiveData<ServerCredentialRow> observeOne(@NonNull BaseQuery query) {
        // Without a uuid this returns null rather than an empty LiveData.
        return (query.uuid != null) ? detailDao.observeDetail(query.userId, query.uuid) : null;
    }

    @Override
    public ServerCredentialRow queryOne(@NonNull BaseQuery query) {
        return (query.uuid != null) ? detailDao.getDetail(query.userId, query.uuid) : null;
    }

    @Override
    public void write(@NonNull ServerCredentialRow r) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // Uses the replace variants of each DAO where insert uses the plain insert calls.
            connectOptionDao.replace(r.toConnectionSettings());
            credentialDao.insertOrReplaceCredential(r.toCredentialInfo());
            macDao.insertOrReplace(r.toDeviceInfo());
        });
    }
}
