/*
 * Room entity for table t_lookup, keyed by userId, that stores one version string, one integer
 * infraGen and one fqdn string for each user.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = Lookup.TABLE_NAME)
public class Lookup {
    public static final String TABLE_NAME = "t_lookup";

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "userId")
    public String userId;

    @NonNull
    @ColumnInfo(name = "version")
    public String version;

    @NonNull
    @ColumnInfo(name = "infraGen")
    public int infraGen;

    @NonNull
    @ColumnInfo(name = "fqdn")
    public String fqdn;

    /**
     * Sets all four columns at once, so a Lookup is never built without its key or data; Room can
     * also use it to rebuild rows it reads.
     */
    public Lookup(@NonNull String userId, @NonNull String version, @NonNull int infraGen, @NonNull String fqdn) {
        this.userId = userId;
        this.version = version;
        this.infraGen = infraGen;
        this.fqdn = fqdn;
    }
}
