/*
 * Immutable record of a user's remaining time for one feature, tagged by kind, with the time of
 * its last update.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FeatureTimeRecord implements DbRecord {
    @NonNull
    public final String userId;

    @NonNull
    public final String feature;

    @NonNull
    public final String kind;

    /**
     * Boxed and nullable, so a record can exist with no time-left value, unlike updateTime which
     * is a primitive.
     */
    @Nullable
    public final Long timeLeft;

    public final long updateTime;

    public FeatureTimeRecord(@NonNull String userId, @NonNull String feature, @NonNull String kind, @Nullable Long timeLeft, long updateTime) {
        this.userId = userId;
        this.feature = feature;
        this.kind = kind;
        this.timeLeft = timeLeft;
        this.updateTime = updateTime;
    }
}
