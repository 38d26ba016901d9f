/*
 * Room entity for one in-app purchase receipt in t_iap_receipt, keyed by userId and sku together.
 * The constructor sets the key, and the chained setters fill the remaining nullable columns and
 * return the same instance, so a receipt can be built in one expression before it is stored.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * With a composite key, one sku may appear for several users and one user may hold many skus, but
 * each pair appears only once.
 */
@Entity(tableName = IapReceiptEntity.TABLE_NAME, primaryKeys = {"userId", "sku"})
public class IapReceiptEntity {
    public static final String TABLE_NAME = "t_iap_receipt";

    @ColumnInfo(name = "userId")
    @NonNull
    public String userId;

    @ColumnInfo(name = "sku")
    @NonNull
    public String sku;

    @ColumnInfo(name = "storeUserId")
    public String storeUserId;

    @ColumnInfo(name = "purchaseToken")
    public String purchaseToken;

    // transaction is an SQL keyword; SQL written by hand that names this column must quote it.
    @ColumnInfo(name = "transaction")
    public String transaction;

    // timeStamp and price are stored as text, so ordering or comparing them in SQL compares
    // strings, not numbers.
    @ColumnInfo(name = "timeStamp")
    public String timeStamp;

    @ColumnInfo(name = "price")
    public String price;

    @ColumnInfo(name = "currency")
    public String currency;

    public IapReceiptEntity(@NonNull String userId, @NonNull String sku) {
        this.userId = userId;
        this.sku = sku;
    }

    public IapReceiptEntity setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public IapReceiptEntity setPrice(String price) {
        this.price = price;
        return this;
    }

    public IapReceiptEntity setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public IapReceiptEntity setStoreUserId(String storeUserId) {
        this.storeUserId = storeUserId;
        return this;
    }

    public IapReceiptEntity setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public IapReceiptEntity setTransaction(String transaction) {
        this.transaction = transaction;
        return this;
    }
}
