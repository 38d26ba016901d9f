/*
 * Room entity for one saved server entry: a user id, a host and a port.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Because the key spans all three columns, one user can save the same host under port 80 and port
 * 443 as two rows.
 */
@Entity(tableName = AddedServerEntity.TABLE_NAME, primaryKeys = {"userId", "host", "port"})
public class AddedServerEntity {
    public static final String TABLE_NAME = "t_added_server";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @NonNull
    @ColumnInfo(name = "host")
    public String host;

    // A primitive int, so the column is non-null.
    @ColumnInfo(name = "port")
    public int port;


    public AddedServerEntity(@NonNull String userId, @NonNull String host, int port) {
        this.userId = userId;
        this.host = host;
        this.port = port;
    }
}
