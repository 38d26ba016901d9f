/*
 * Room entity linking a region code and its display name to a user.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * With the composite key, each user holds at most one row per code, but different users can share
 * a code.
 */
@Entity(tableName = AssociateRegionEntity.TABLE_NAME, primaryKeys = {"userId", "code"})
public class AssociateRegionEntity {
    public static final String TABLE_NAME = "t_associate_region";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @NonNull
    @ColumnInfo(name = "code")
    public String code;

    // The name column is not marked @NonNull, so the table allows NULL here, even though the
    // constructor's parameter is annotated.
    @ColumnInfo(name = "name")
    public String name;


    public AssociateRegionEntity(@NonNull String userId, @NonNull String code, @NonNull String name) {
        this.userId = userId;
        this.code = code;
        this.name = name;
    }
}
