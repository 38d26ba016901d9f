/*
 * Room entity storing, for a user, a region code and name together with a version string and a
 * json text.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = RegionEntity.TABLE_NAME)
public class RegionEntity {
    public static final String TABLE_NAME = "t_region";

    /**
     * userId alone is the primary key, so the table holds at most one region per user, and a
     * second region for the same user collides with the first.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    /**
     * code is not part of the key, unlike in t_associate_region.
     */
    @NonNull
    @ColumnInfo(name = "code")
    public String code;

    @ColumnInfo(name = "name")
    public String name;

    @NonNull
    @ColumnInfo(name = "version")
    public String version;

    /**
     * Stored as plain text; nothing in this class parses it.
     */
    @NonNull
    @ColumnInfo(name = "json")
    public String json;

    public RegionEntity(@NonNull String userId, @NonNull String code, @NonNull String name, @NonNull String version, @NonNull String json) {

        this.userId = userId;
        this.code = code;
        this.name = name;
        this.version = version;
        this.json = json;
    }
}
