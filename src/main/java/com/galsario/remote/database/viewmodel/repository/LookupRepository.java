/*
 * Stores Lookup rows through LookupDao, keyed by a user id string. Every write and delete is
 * queued on ServerRoomDatabase.EXECUTOR and returns at once. Every read calls the DAO directly, so
 * listAll, queryList and queryOne run on, and block, the calling thread, while the LiveData reads
 * return the DAO's own LiveData.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.Lookup;
import com.galsario.remote.database.room.LookupDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class LookupRepository implements Repository<String, Lookup> {
    private final LookupDao dao;

    public LookupRepository(LookupDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<Lookup> values) {
        if (values == null) {
            return;
        }
        // The list is handed to the DAO as a single batch inside one executor task.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insertAll(values);
        });
    }

    @Override
    public List<Lookup> listAll() {
        return dao.loadAll();
    }

    @Override
    public LiveData<List<Lookup>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull Lookup value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insert(value);
        });
    }

    @Override
    public void deleteBy(@NonNull String userId) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // Removes every Lookup row of that user. There is no narrower delete here.
            dao.deleteByUserId(userId);
        });
    }

    @Override
    public LiveData<List<Lookup>> observeList(@NonNull String userId) {
        return dao.observeByUserId(userId);
    }

    @Override
    public List<Lookup> queryList(@NonNull String userId) {
        return dao.getByUserId(userId);
    }

    @Override
    public LiveData<Lookup> observeOne(@NonNull String userId) {
        // Both observeOne and queryOne look up a single row by user id alone.
        return dao.find(userId);
    }

    @Override
    public Lookup queryOne(@NonNull String userId) {
        return dao.getOneByUserId(userId);
    }

    @Override
    public void write(@NonNull Lookup r) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // write uses the DAO's insertReplace, whereas insert uses its plain insert.
            dao.insertReplace(r);
        });
    }
}
