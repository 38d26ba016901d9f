/*
 * Room entity for the t_server_connect_option table; it holds per-pair connection settings whose
 * resolution, pp_legacy and quic columns are nullable, so any of them can be left unset.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Entry class for t_server_connect_option table<br>
 * userId and uuid form the primary key<br>
 * Stores connect options for each userId and uuid pair
 */
@Entity(primaryKeys = {"userId", "uuid"}, tableName = ServerConnectOption.TABLE_NAME)
public class ServerConnectOption {
    public static final String TABLE_NAME = "t_server_connect_option";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @NonNull
    @ColumnInfo(name = "uuid")
    public String uuid;

    @Nullable
    @ColumnInfo(name = "resolution")
    public String resolution;

    // A boxed Boolean gives three states: true, false, or null when no choice has been stored.
    @Nullable
    @ColumnInfo(name = "pp_legacy")
    public Boolean ppLegacy;

    @Nullable
    @ColumnInfo(name = "quic")
    public Boolean quic;

    // Room builds rows through this constructor, since its parameters match the fields by name.
    public ServerConnectOption(@NonNull final String userId, @NonNull final String uuid, final String resolution, final Boolean ppLegacy, final Boolean quic) {
        this.userId = userId;
        this.uuid = uuid;
        this.resolution = resolution;
        this.ppLegacy = ppLegacy;
        this.quic = quic;
    }
}
