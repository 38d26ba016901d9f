/*
 * Exposes receipts stored as IapReceiptEntity rows in a ServerRepository as Receipt objects keyed
 * by SkuQuery, using an IapConverter supplied by the caller rather than one built here. Reads
 * convert each row with fromRoom. The two keyed LiveData reads take only the first emission from
 * the repository and detach, so they return a snapshot in a new MutableLiveData. write converts
 * through toRoom, and deletion passes the SkuQuery straight to the repository.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.SkuQuery;
import com.galsario.remote.database.room.IapReceiptEntity;
import com.galsario.remote.database.utils.IapConverter;
import com.galsario.remote.database.viewmodel.repository.ServerRepository;
import com.galsario.remote.iap.common.Receipt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptViewModel extends ViewModel implements CrudOperations<SkuQuery, Receipt> {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    private final ServerRepository repository;
    private final IapConverter converter;

    /**
     * The converter is injected, so its configuration is decided by whoever builds this view
     * model.
     */
    public ReceiptViewModel(ServerRepository repository, IapConverter converter) {
        this.repository = repository;
        this.converter = converter;
    }

    @Override
    public void insert(@Nullable Receipt Receipt) {
    }

    @Override
    public void deleteByQuery(@Nullable SkuQuery skuQuery) {
        if (skuQuery == null) {
            return;
        }
        repository.deleteBy(skuQuery);
    }

    @Override
    public LiveData<List<Receipt>> getLiveListByQuery(@Nullable SkuQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<List<IapReceiptEntity>> source = repository.observeList(uuid);
        if (source == null) return null;
        MutableLiveData<List<Receipt>> result = new MutableLiveData<>();
        // observeForever must run on the main thread; the observer removes itself on the first
        // list, so later receipt changes are not pushed to result.
        source.observeForever(new Observer<List<IapReceiptEntity>>() {
            @Override
            public void onChanged(final List<IapReceiptEntity> roomReceipts) {
                source.removeObserver(this);
                List<Receipt> EntitiList = new ArrayList<>();
                for (IapReceiptEntity roomReceipt : roomReceipts) {
                    EntitiList.add(converter.fromRoom(roomReceipt));
                }
                result.setValue(EntitiList);
            }
        });
        return result;
    }


    @Override
    public List<Receipt> getListByQuery(@Nullable SkuQuery skuQuery) {
        List<Receipt> EntitiList = new ArrayList<>();
        // A null repository answer yields an empty list, so a query with no stored receipts gives
        // size zero.
        List<IapReceiptEntity> receiptEntities = repository.queryList(skuQuery);
        if (receiptEntities != null) {
            for (IapReceiptEntity roomReceipt : receiptEntities) {
                EntitiList.add(converter.fromRoom(roomReceipt));
            }
        }
        return EntitiList;
    }

    @Override
    public LiveData<Receipt> getLiveByQuery(@Nullable SkuQuery uuid) {
        if (uuid == null) {
            return null;
        }
        LiveData<IapReceiptEntity> source = repository.observeOne(uuid);
        if (source == null) return null;
        MutableLiveData<Receipt> result = new MutableLiveData<>();
        // Only the first emitted entity is converted; a later update to the same receipt leaves
        // result unchanged.
        source.observeForever(new Observer<IapReceiptEntity>() {
            @Override
            public void onChanged(final IapReceiptEntity roomReceipt) {
                source.removeObserver(this);
                result.setValue(converter.fromRoom(roomReceipt));
            }
        });
        return result;
    }

    @Override
    public void insertAll(List<Receipt> list) {
    }

    @Override
    public Receipt getByQuery(@Nullable SkuQuery skuQuery) {
        return null;
    }

    @Override
    public List<Receipt> getAllList() {
        return null;
    }



    @Override
    public void write(@Nullable Receipt Receipt) {
        if (Receipt != null) {
            IapReceiptEntity roomReceipt = converter.toRoom(Receipt);
            // When toRoom returns null the repository is not called, so write does nothing for
            // that receipt.
            if (roomReceipt != null) {
                repository.write(roomReceipt);
            }
        }
    }

    @Override
    public LiveData<List<Receipt>> getAll() {
        return null;
    }
}
