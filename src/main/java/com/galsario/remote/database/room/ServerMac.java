/*
 * Room entity for t_server_mac that stores an optional MAC string for each server, keyed by the
 * pair userId and uuid, so a user holds one row per uuid.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = ServerMac.TABLE_NAME, primaryKeys = {"userId", "uuid"})
public class ServerMac {
    public static final String TABLE_NAME = "t_server_mac";

    @ColumnInfo(name = "userId")
    @NonNull
    public String userId;

    @ColumnInfo(name = "uuid")
    @NonNull
    public String uuid;

    @ColumnInfo(name = "mac")
    public String mac;

    public ServerMac(@NonNull String userId, @NonNull String uuid, String mac) {
        this.userId = userId;
        this.uuid = uuid;
        this.mac = mac;
    }
}
