/*
 * Immutable record of one MAC address for a user and uuid. MergeServer builds it in toMacRecord
 * and reads mac when it merges records.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class MacRecord implements DbRecord{
    @NonNull
    public final String userId;

    @NonNull
    public final String uuid;

    @NonNull
    public final String mac;

    public MacRecord(@NonNull String userId, @NonNull String uuid, @NonNull String mac) {
        this.userId = userId;
        this.uuid = uuid;
        this.mac = mac;
    }
}
