/*
 * Stores FeatureEntity rows through FeatureDao, addressed by a FeatureQuery's userId and optional
 * feature. Writes and deletes are queued on ServerRoomDatabase.EXECUTOR and return immediately.
 * Reads call the DAO directly or return its LiveData. List reads filter by userId alone, while
 * single-row reads need a feature and otherwise return null.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.FeatureQuery;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.FeatureEntity;
import com.galsario.remote.database.room.FeatureDao;

import java.util.List;

public class QueryRepository implements Repository<FeatureQuery, FeatureEntity> {
    private final FeatureDao dao;
    public QueryRepository(FeatureDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<FeatureEntity> values) {
        if (values == null) {
            return;
        }
        // The DAO has no batch call here, so each entity is written one at a time, in list order,
        // inside a single executor task.
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            for (FeatureEntity value : values) {
                dao.insertOrReplaceFeature(value);
            }
        });
    }

    @Override
    public List<FeatureEntity> listAll() {
        // Runs on the caller's thread and returns the features of all users.
        return dao.getAllFeatures();
    }

    @Override
    public LiveData<List<FeatureEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull FeatureEntity value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insertOrReplaceFeature(value);
        });
    }

    @Override
    public void deleteBy(@NonNull FeatureQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // With a feature, only that user's row for it is deleted. With a null feature, every
            // feature row of the user is removed.
            if (query.feature != null) {
                dao.deleteByUserIdAndFeature(query.userId, query.feature);
            } else {
                dao.deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<FeatureEntity>> observeList(@NonNull FeatureQuery query) {
        // The feature field is ignored, so all of the user's features are observed, and queryList
        // below does the same.
        return dao.observeByUserId(query.userId);
    }

    @Override
    public List<FeatureEntity> queryList(@NonNull FeatureQuery query) {
        return dao.getByUserId(query.userId);
    }

    @Override
    public LiveData<FeatureEntity> observeOne(@NonNull FeatureQuery query) {
        // Returns null when the query has no feature, rather than a LiveData that emits nothing.
        return (query.feature != null) ? dao.observeByUserIdAndFeature(query.userId, query.feature) : null;
    }

    @Override
    public FeatureEntity queryOne(@NonNull FeatureQuery query) {
        return (query.feature != null) ? dao.getByUserIdAndFeature(query.userId, query.feature) : null;
    }

    /**
     * Uses insertOrReplace, as insert and insertAll do.
     */
    @Override
    public void write(@NonNull FeatureEntity r) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            dao.insertOrReplaceFeature(r);
        });
    }
}
