/*
 * Keeps purchase receipts through IapReceiptDao, with SkuQuery's userId and an optional sku
 * choosing the rows. Deletes and write run as ServerRoomDatabase.EXECUTOR tasks; reads call the
 * DAO on the caller's thread.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.SkuQuery;
import com.galsario.remote.database.room.IapReceiptDao;
import com.galsario.remote.database.room.IapReceiptEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class ServerRepository implements Repository<SkuQuery, IapReceiptEntity> {
    private final IapReceiptDao dao;

    public ServerRepository(IapReceiptDao dao) {
        this.dao = dao;
    }

    @Override
    public void insertAll(List<IapReceiptEntity> values) {

    }

    @Override
    public List<IapReceiptEntity> listAll() {
        return dao.findAll();
    }

    @Override
    public LiveData<List<IapReceiptEntity>> getAll() {
        return dao.getAll();
    }

    @Override
    public void insert(@NonNull IapReceiptEntity value) {

    }

    @Override
    public void deleteBy(@NonNull SkuQuery query) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // A sku limits the delete to that user's receipt for it. A null sku deletes all of the
            // user's receipts.
            if (query.sku != null) {
                dao.deleteByUserIdAndSku(query.userId, query.sku);
            } else {
                dao.deleteByUserId(query.userId);
            }
        });
    }

    @Override
    public LiveData<List<IapReceiptEntity>> observeList(@NonNull SkuQuery query) {
        // Lists use only userId; the sku is ignored.
        return dao.observeByUserId(query.userId);
    }

    @Override
    public List<IapReceiptEntity> queryList(@NonNull SkuQuery query) {
        return dao.findByUserId(query.userId);
    }

    @Override
    public LiveData<IapReceiptEntity> observeOne(@NonNull SkuQuery query) {
        // Single-receipt reads need a sku and return null without a DAO call when it is null.
        if (query.sku == null) {
            return null;
        }
        return dao.observeByUserIdAndSku(query.userId, query.sku);
    }

    @Override
    public IapReceiptEntity queryOne(@NonNull SkuQuery query) {
        if (query.sku == null) {
            return null;
        }
        return dao.findByUserIdAndSku(query.userId, query.sku);
    }

    @Override
    public void write(@NonNull IapReceiptEntity value) {
        // Stores the receipt through replaceReceipt inside an EXECUTOR task.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.replaceReceipt(value));
    }
}
