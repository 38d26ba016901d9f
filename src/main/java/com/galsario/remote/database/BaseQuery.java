/*
 * Base query holding a user id and an optional uuid, both final, which subclasses such as
 * AddressQuery and HostQuery extend.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseQuery implements DbQuery {
    @NonNull
    public final String userId;

    @Nullable
    public final String uuid;

    public BaseQuery(@NonNull String userId, String uuid) {
        this.userId = userId;
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Labels userId as account in the printed text.
        return "BaseQuery{" + "account='" + userId + '\'' + ", uuid='" + uuid + '\'' + '}';
    }
}
