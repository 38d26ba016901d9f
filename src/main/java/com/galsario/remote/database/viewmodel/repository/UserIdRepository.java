/*
 * Stores AddedServerEntity rows through AddedServerDao, keyed by user id. Writes and deletes are
 * queued on ServerRoomDatabase.EXECUTOR and return before they run. List reads call the DAO
 * directly or return its LiveData. The single-row reads return null for every id. write adds a row
 * only after a lookup by user, host and port inside the executor task finds none.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.AddedServerEntity;
import com.galsario.remote.database.room.AddedServerDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserIdRepository implements Repository<String, AddedServerEntity> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final AddedServerDao dao;

    public UserIdRepository(AddedServerDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<AddedServerEntity> values) {
        if (values == null) {
            return;
        }
        // The whole list goes to the DAO in one call inside a single background task.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insertAll(values);
        });
    }

    /**
     * get all entries of all users
     */
    @Override
    public List<AddedServerEntity> listAll() {
        return dao.listAll();
    }

    @Override
    public LiveData<List<AddedServerEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull AddedServerEntity value) {
        // Plain insert, unlike write, which checks for an existing row first.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insert(value);
        });
    }

    @Override
    public void deleteBy(@NonNull String userId) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // Removes every stored server row for this user.
            dao.deleteByUserId(userId);
        });
    }

    @Override
    public LiveData<List<AddedServerEntity>> observeList(@NonNull String userId) {
        return dao.observeByUserId(userId);
    }

    @Override
    public List<AddedServerEntity> queryList(@NonNull String userId) {
        return dao.getByUserId(userId);
    }

    @Override
    public LiveData<AddedServerEntity> observeOne(@NonNull String userId) {
        // Returns null for every user id, and queryOne below does the same, so single-row reads
        // never reach the DAO.
        return null;
    }

    @Override
    public AddedServerEntity queryOne(@NonNull String userId) {
        return null;
    }

    /**
     * Every column is part of the key, so a row that is already stored is left as it is; only a
     * new one is inserted.
     */
    @Override
    public void write(@NonNull AddedServerEntity r) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // The lookup runs inside the executor task, right before the insert, not on the
            // caller's thread. A row only reaches insertOrAbort when no stored row has the same
            // user, host and port.
            if (dao.getByUserHostPort(r.userId, r.host, r.port) == null) {
                dao.insertOrAbort(r);
            }
        });
    }
}
