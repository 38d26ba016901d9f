/*
 * Declares Room queries on t_iap_receipt, looking up, observing and deleting receipts for one
 * user, one user and sku pair, or all users.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Dao;

import java.util.List;

@Dao
public interface IapReceiptDao {

    /**
     * onConflict 1 is REPLACE, so storing a receipt for a userId and sku pair that already exists
     * overwrites the earlier receipt.
     */
    @Insert(onConflict = 1)
    void replaceReceipt(@NonNull IapReceiptEntity iapReceiptEntity);

    /**
     * Returns null when the user holds no receipt for that sku.
     */
    @Query("SELECT * FROM t_iap_receipt WHERE userId = :userId AND sku = :sku LIMIT 1")
    IapReceiptEntity findByUserIdAndSku(@NonNull String userId, @NonNull String sku);

    @Query("SELECT * FROM t_iap_receipt WHERE userId = :userId AND sku = :sku LIMIT 1 ")
    LiveData<IapReceiptEntity> observeByUserIdAndSku(@NonNull String userId, @NonNull String sku);

    @Query("SELECT * FROM t_iap_receipt WHERE userId = :userId")
    LiveData<List<IapReceiptEntity>> observeByUserId(@NonNull String userId);

    @Query("DELETE FROM t_iap_receipt WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    @Query("DELETE FROM t_iap_receipt WHERE userId = :userId AND sku = :sku")
    void deleteByUserIdAndSku(@NonNull String userId, @NonNull String sku);

    @Query("SELECT * FROM t_iap_receipt WHERE userId = :userId")
    List<IapReceiptEntity> findByUserId(@NonNull String userId);

    /**
     * findAll and getAll both read every user's receipts, the first blocking and the second as
     * LiveData.
     */
    @Query("SELECT * FROM t_iap_receipt")
    List<IapReceiptEntity> findAll();

    @Query("SELECT * FROM t_iap_receipt")
    LiveData<List<IapReceiptEntity>> getAll();
}
