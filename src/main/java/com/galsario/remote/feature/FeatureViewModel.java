/*
 * Holds one process-wide FeatureManager in a LiveData and fills it from three sources: a one-time
 * read of the local repository (loadFeatures), a network request built by an injected task factory
 * (fetchFeatures), or a features JSON object passed in directly (updateFeatures). The network and
 * direct paths also write the license list back to the repository under the current user id. The
 * chained setters setCache, setUserId and setCallFactory must run first, or loading and fetching
 * do nothing. With a cache set but no user id, every path that touches the cache throws
 * IllegalStateException.
 */
package com.galsario.remote.feature;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AnyThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.task.FeaturesTask;
import com.galsario.remote.TaskHandle;
import com.galsario.remote.TeamFeatureManager;
import com.galsario.remote.bean.feature.FeatureLicense;
import com.galsario.remote.bean.feature.FeatureManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureViewModel extends ViewModel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Feature");

    /**
     * Lazily created under the class lock by getInstance; the private constructor makes that the
     * only way to get one.
     */
    private static FeatureViewModel instance;

    /**
     * Seeded with an empty FeatureManager so the getValue calls below have an object to mutate
     * before anything has been posted.
     */
    private final MutableLiveData<FeatureManager> features = new MutableLiveData<>(new FeatureManager());

    private FeatureRepository cache;

    private String userId;

    private TaskHandle.TaskHandleImpl.Factory callFactory;

    /**
     * Non-null while a network request is outstanding; fetchFeatures refuses to start another
     * until the subscriber clears it.
     */
    private TaskHandle.TaskHandleImpl<BraravikFeaturesJson> pendingRequest;

    private FeatureViewModel() {
    }

    public static synchronized FeatureViewModel getInstance() {
        if (null == instance) {
            instance = new FeatureViewModel();
        }
        return instance;
    }

    public FeatureViewModel reset() {
        // Empties the manager in place without posting, so observers are not notified of the
        // reset.
        features.getValue().clearAll();
        return this;
    }

    public FeatureManager getFeatureSet() {
        return features.getValue();
    }

    @MainThread
    public LiveData<FeatureManager> loadFeatures() {
        // With no repository there is nothing to read, so the current LiveData is returned
        // unchanged.
        if (null == cache) {
            return features;
        }

        if (null == userId) {
            throw new IllegalStateException("userId should not be null");
        }
        final LiveData<List<FeatureLicense>> source = cache.observeFeatures(userId);

        if (null != source) {
            final FeatureManager manager = features.getValue();
            // observeForever needs no lifecycle owner and must be called on the main thread, hence
            // @MainThread. The observer removes itself on the first emission, so the repository is
            // read only once per call.
            source.observeForever(new Observer<List<FeatureLicense>>() {
                @Override
                public void onChanged(List<FeatureLicense> featureLicenseList) {
                    // just do it once
                    source.removeObserver(this);

                    if (null != featureLicenseList) {
                        for (FeatureLicense license : featureLicenseList) {
                            // Licenses are merged into the existing manager by code rather than
                            // replacing its contents.
                            manager.putFeature(license.getCode(), license);
                        }
                    }
                    // Posted even when the list is null, so observers still get a notification.
                    features.postValue(manager);
                }
            });
        }

        return features;
    }

    @AnyThread
    public synchronized LiveData<FeatureManager> fetchFeatures(@Nullable BraravikClient client) {
        // Returns the LiveData untouched when there is no client, a request is already in flight,
        // or no factory has been set.
        if (null == client) {
            return features;
        } else if (null != pendingRequest) {
            return features;
        } else if (null == callFactory) {
            return features;
        }

        final FeatureViewModel self = this;
        pendingRequest = callFactory.create(new FeaturesTask(client));
        pendingRequest.subscribe(response -> {
            final FeatureQueryResult result = FeatureQueryResult.fromResult(response);
            // Only code 0 updates the LiveData and the cache; any other result is dropped.
            if (result.code == 0) {
                self.features.postValue(result.features);
                if (null != self.cache) {
                    if (null == self.userId) {
                        throw new IllegalStateException("userId should not be null");
                    }
                    self.cache.setFeatures(self.userId, result.features.getFeatures());
                }
            }
            // Clearing the handle lets the next fetchFeatures call start a new request.
            self.pendingRequest = null;
        });
        return features;
    }

    public FeatureViewModel setCallFactory(TaskHandle.TaskHandleImpl.Factory callFactory) {
        this.callFactory = callFactory;
        return this;
    }

    public LiveData<FeatureManager> updateFeatures(BraravikFeaturesJson source) {
        LOG.trace("");
        if (source != null) {
            final FeatureManager manager = features.getValue();
            // The same converted list goes to the manager and to the cache, so the two hold the
            // same licenses.
            List<FeatureLicense> featureLicenseList = FeatureConverter.toFeatures(source);
            manager.setFeatures(featureLicenseList);
            manager.setTeams(FeatureConverter.toTeamEntries(source));
            manager.setProductInfo(FeatureConverter.toVault(source));
            features.postValue(manager);
            // The raw JSON is also handed to the TeamFeatureManager singleton.
            TeamFeatureManager.getInstance().update(source);
            if (null != cache) {
                if (null == userId) {
                    throw new IllegalStateException("userId should not be null");
                }
                cache.setFeatures(userId, featureLicenseList);
            }
        }
        return features;
    }

    public LiveData<FeatureManager> get() {
        return features;
    }

    public FeatureViewModel setCache(FeatureRepository cache) {
        this.cache = cache;
        return this;
    }

    public FeatureViewModel setUserId(@NonNull String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Cancels the outstanding network request, if any.
     */
    public synchronized void stop() {
        if (null != pendingRequest) {
            pendingRequest.cancel();
        }
    }
}
