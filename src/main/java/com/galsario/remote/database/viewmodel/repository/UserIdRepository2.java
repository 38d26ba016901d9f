/*
 * Repository for RegionEntity rows where the query is just the userId string. Every read passes
 * that userId to the DAO on the caller's thread; inserts, deletes and write are queued on
 * ServerRoomDatabase.EXECUTOR.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.room.RegionDao;
import com.galsario.remote.database.room.RegionEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class UserIdRepository2 implements Repository<String, RegionEntity> {

    private final RegionDao dao;

    public UserIdRepository2(RegionDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<RegionEntity> values) {
        // A null list is dropped before any task is queued.
        if (values == null) {
            return;
        }
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertAll(values));
    }

    @Override
    public List<RegionEntity> listAll() {
        return dao.findAll();
    }

    @Override
    public LiveData<List<RegionEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull RegionEntity value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertRegion(value));
    }

    @Override
    public void deleteBy(@NonNull String userId) {
        // Deletes by userId alone, so all of that user's region rows are in scope.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.deleteByUserId(userId));
    }

    @Override
    public LiveData<List<RegionEntity>> observeList(@NonNull String userId) {
        return dao.observeByUserId(userId);
    }

    @Override
    public List<RegionEntity> queryList(@NonNull String userId) {
        return dao.findByUserId(userId);
    }

    @Override
    public LiveData<RegionEntity> observeOne(@NonNull String userId) {
        // Single-value reads have no extra key. observeOne uses dao.find and queryOne uses
        // dao.findFirstByUserId, so those queries decide which row comes back for a user with
        // several.
        return dao.find(userId);
    }

    @Override
    public RegionEntity queryOne(@NonNull String userId) {
        return dao.findFirstByUserId(userId);
    }

    @Override
    public void write(@NonNull RegionEntity value) {
        // write uses replaceRegion while insert uses insertRegion.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.replaceRegion(value));
    }
}
