/*
 * Declares per-account storage of feature licenses, read once as a non-null list or watched
 * through LiveData, and written from a collection that may be null.
 */
package com.galsario.remote.feature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.bean.feature.FeatureLicense;

import java.util.Collection;
import java.util.List;

public interface FeatureRepository {

    @NonNull LiveData<List<FeatureLicense>> observeFeatures(@NonNull String accountId);

    @NonNull List<FeatureLicense> getFeatures(@NonNull String accountId);

    void setFeatures(@NonNull String accountId, @Nullable Collection<FeatureLicense> value);

}
