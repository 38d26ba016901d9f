/*
 * Query pairing a user id with a feature name. Unlike BaseQuery and its subclasses it carries no
 * uuid, and toString prints both fields.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class FeatureQuery implements DbQuery {
    @NonNull
    public final String userId;
    public final String feature;

    public FeatureQuery(@NonNull String userId, String feature) {
        this.userId = userId;
        this.feature = feature;
    }

    @Override
    public String toString() {
        return "FeatureQuery{" +
                "userId='" + userId + '\'' +
                ", feature='" + feature + '\'' +
                '}';
    }
}
