/*
 * Defines a Room entity for a recent-server row in t_server_recent, keyed by user, server uuid and
 * session type together. The constructor sets only those key fields, and each setter returns the
 * same object so optional fields can be chained.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The key is the triple, so the same server under two session types gives two rows. An insert with
 * REPLACE, as in ServerRecentDao.insertOrReplace, overwrites only the row with the same triple.
 */
@Entity(primaryKeys = {"userId", "uuid", "sessionType"}, tableName = ServerRecent.TABLE_NAME)
public class ServerRecent {
    /**
     * Table name
     */
    public static final String TABLE_NAME = "t_server_recent";

    /**
     * user id
     */
    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;
    /**
     * server uuid
     */
    @NonNull
    @ColumnInfo(name = "uuid")
    public String uuid;
    /**
     * session type
     */
    @ColumnInfo(name = "sessionType")
    public int sessionType;
    /**
     * server endpoint
     */
    @ColumnInfo(name = "hostname")
    public String hostname;
    /**
     * server name
     */
    @ColumnInfo(name = "name")
    public String name;
    /**
     * server device type
     */
    @ColumnInfo(name = "devType")
    public int devType;
    /**
     * start timestamp
     */
    @ColumnInfo(name = "startTimestamp")
    public long startTimestamp;
    /**
     * share token
     */
    @ColumnInfo(name = "shareToken")
    public String shareToken;
    /**
     * share category
     */
    @ColumnInfo(name = "shareCategory")
    public int shareCategory;
    /**
     * server relay support type
     */
    @ColumnInfo(name = "srsType")
    public int srsType;
    /**
     * Expired flag
     */
    @ColumnInfo(name = "expired")
    public boolean expired;
    /**
     * resolution descriptor
     */
    @Deprecated
    @ColumnInfo(name = "resolution")
    public String resolution;
    /**
     * service port
     */
    @Deprecated
    @ColumnInfo(name = "port")
    public int port;

    // Sets only the key columns. The other fields keep their Java defaults (0, false or null)
    // until a setter assigns them.
    public ServerRecent(@NonNull String userId, @NonNull String uuid, int sessionType) {
        this.userId = userId;
        this.uuid = uuid;
        this.sessionType = sessionType;
    }

    // This setter and the ones below return this, so calls can be chained after the constructor,
    // for example new ServerRecent(u, id, t).setName(n).setHostname(h).
    public ServerRecent setDevType(int devType) {
        this.devType = devType;
        return this;
    }

    public ServerRecent setExpired(boolean expired) {
        this.expired = expired;
        return this;
    }

    public ServerRecent setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public ServerRecent setName(String name) {
        this.name = name;
        return this;
    }

    public ServerRecent setPort(int port) {
        this.port = port;
        return this;
    }

    public ServerRecent setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public ServerRecent setShareCategory(int shareCategory) {
        this.shareCategory = shareCategory;
        return this;
    }

    public ServerRecent setShareToken(String shareToken) {
        this.shareToken = shareToken;
        return this;
    }

    public ServerRecent setSrsType(int srsType) {
        this.srsType = srsType;
        return this;
    }

    public ServerRecent setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        return this;
    }
}
