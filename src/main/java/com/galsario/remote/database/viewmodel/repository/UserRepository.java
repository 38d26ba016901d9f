/*
 * Repository for AssociateRegionEntity rows, queried with the nested UserQuery. userId is always
 * used, and code is used only by the single-row reads. Reads call the DAO on the caller's thread,
 * and changes run as ServerRoomDatabase.EXECUTOR tasks.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.DbQuery;
import com.galsario.remote.database.room.AssociateRegionDao;
import com.galsario.remote.database.room.AssociateRegionEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class UserRepository implements Repository<UserRepository.UserQuery, AssociateRegionEntity> {

    private final AssociateRegionDao dao;

    public UserRepository(AssociateRegionDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<AssociateRegionEntity> values) {
        // A null list is dropped before any task is queued.
        if (values == null) {
            return;
        }
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertAll(values));
    }

    @Override
    public List<AssociateRegionEntity> listAll() {
        return dao.listAll();
    }

    @Override
    public LiveData<List<AssociateRegionEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull AssociateRegionEntity value) {
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insert(value));
    }

    @Override
    public void deleteBy(@NonNull UserQuery query) {
        // Only userId is used, so a query that carries a code still deletes every row of that
        // user.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.deleteByUserId(query.userId));
    }

    @Override
    public LiveData<List<AssociateRegionEntity>> observeList(@NonNull UserQuery query) {
        // Lists ignore code and return all of the user's rows.
        return dao.observeByUserId(query.userId);
    }

    @Override
    public List<AssociateRegionEntity> queryList(@NonNull UserQuery query) {
        return dao.getByUserId(query.userId);
    }

    @Override
    public LiveData<AssociateRegionEntity> observeOne(@NonNull UserQuery query) {
        // A null code returns null at once. observeOne and queryOne need both userId and code.
        if (query.code == null) {
            return null;
        }
        return dao.observeByUserAndCode(query.userId, query.code);
    }

    @Override
    public AssociateRegionEntity queryOne(@NonNull UserQuery query) {
        if (query.code == null) {
            return null;
        }
        return dao.getByUserAndCode(query.userId, query.code);
    }

    @Override
    public void write(@NonNull AssociateRegionEntity value) {
        // write uses insertOrReplace while insert uses insert, so the DAO decides how each handles
        // an existing row.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.insertOrReplace(value));
    }

    /**
     * Immutable query holder. userId is required, and code may be null and matters only to
     * observeOne and queryOne.
     */
    public static class UserQuery implements DbQuery {

        @NonNull
        public final String userId;
        public final String code;

        public UserQuery(@NonNull String userId, String code) {
            this.userId = userId;
            this.code = code;
        }
    }
}
