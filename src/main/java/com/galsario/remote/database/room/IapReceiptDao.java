package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.N_2;
import androidx.room.g0_2;
import androidx.room.n_2;

import java.util.List;

@n_2
public interface IapReceiptDao {

    @N_2(onConflict = 1)
    void replaceReceipt(@NonNull IapReceiptEntity iapReceiptEntity);

    /**
     * userId and sku form the entity's primary key, so at most one row matches and LIMIT 1 drops
     * nothing.
     */
    @g0_2("SELECT * FROM t_iap_receipt WHERE userId = :userId AND sku = :sku LIMIT 1")
    IapReceiptEntity findByUserIdAndSku(@NonNull String userId, @NonNull String sku);

    @g0_2("SELECT * FROM t_iap_receipt WHERE userId = :userId AND sku = :sku LIMIT 1 ")
    LiveData<IapReceiptEntity> observeByUserIdAndSku(@NonNull String userId, @NonNull String sku);

    @g0_2("SELECT * FROM t_iap_receipt WHERE userId = :userId")
    LiveData<List<IapReceiptEntity>> observeByUserId(@NonNull String userId);

    /**
     * Removes every receipt for the user. deleteByUserIdAndSku removes at most one.
     */
    @g0_2("DELETE FROM t_iap_receipt WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    @g0_2("DELETE FROM t_iap_receipt WHERE userId = :userId AND sku = :sku")
    void deleteByUserIdAndSku(@NonNull String userId, @NonNull String sku);

    @g0_2("SELECT * FROM t_iap_receipt WHERE userId = :userId")
    List<IapReceiptEntity> findByUserId(@NonNull String userId);

    /**
     * Unfiltered, so it includes receipts of all users.
     */
    @g0_2("SELECT * FROM t_iap_receipt")
    List<IapReceiptEntity> findAll();

    @g0_2("SELECT * FROM t_iap_receipt")
    LiveData<List<IapReceiptEntity>> getAll();
}
