/*
 * Query for a user and an optional sku that may be null, with no uuid, unlike BaseQuery.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SkuQuery implements DbQuery {
    @NonNull
    public final String userId;

    @Nullable
    public final String sku;

    public SkuQuery(@NonNull String userId, String sku) {
        this.userId = userId;
        this.sku = sku;
    }

}
