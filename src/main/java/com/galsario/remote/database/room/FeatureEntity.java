/*
 * Room entity mapping one t_feature row per user and feature, with kind, time_left and updateTime
 * columns.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The composite key lets one user hold many features and one feature appear for many users, but
 * each pair only once.
 */
@Entity(tableName = FeatureEntity.TABLE_NAME, primaryKeys = {"userId", "feature"})
public class FeatureEntity {
    public static final String TABLE_NAME = "t_feature";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @NonNull
    @ColumnInfo(name = "feature")
    public String feature;

    @ColumnInfo(name = "kind")
    public String kind;

    // Boxed Long, so time_left may be stored as NULL; updateTime is a primitive and always holds a
    // number.
    @ColumnInfo(name = "time_left")
    public Long timeLeft;

    @NonNull
    @ColumnInfo(name = "updateTime")
    public long updateTime;

    public FeatureEntity(@NonNull String userId, @NonNull String feature, @NonNull String kind, Long timeLeft, long updateTime) {
        this.userId = userId;
        this.feature = feature;
        this.kind = kind;
        this.timeLeft = timeLeft;
        this.updateTime = updateTime;
    }
}
