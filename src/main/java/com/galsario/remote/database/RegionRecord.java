package com.galsario.remote.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Region and an optional name recorded for a user. name may be null.
 */
public class RegionRecord implements DbRecord{
    @NonNull
    public final String userId;

    @NonNull
    public final String region;

    @Nullable
    public final String name;

    public RegionRecord(@NonNull String userId, @NonNull String region, @Nullable String name) {
        this.userId = userId;
        this.region = region;
        this.name = name;
    }
}
