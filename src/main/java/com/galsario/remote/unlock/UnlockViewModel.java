/*
 * Bridges UnlockRepository callbacks to a LiveData of Resource<UnlockResult>. Each unlock call
 * installs a fresh callback that writes loading, success, error or cancel, then starts the
 * repository and returns the same LiveData that getResult exposes.
 */
package com.galsario.remote.unlock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Unlock");
    private final UnlockRepository repository;
    private final MutableLiveData<Resource<UnlockResult>> result = new MutableLiveData<>();


    public UnlockViewModel(UnlockRepository repository) {
        this.repository = repository;
        if (repository == null) {
            throw new IllegalArgumentException("UnlockRepository should not be null");
        }
    }

    public LiveData<Resource<UnlockResult>> getResult() {
        logger.trace("");
        return result;
    }

    public LiveData<Resource<UnlockResult>> unlock(String email, String password) {
        logger.trace("");
        // The callback writes with setValue, so the repository must invoke it on the main thread
        // or LiveData throws.
        repository.setCallback(new UnlockRepository.UnlockCallback() {
            @Override
            public void onLoading() {
                result.setValue(Resource.loading(null));
            }

            @Override
            public void onSuccess(UnlockResult unlockResult) {
                result.setValue(Resource.success(unlockResult));
            }

            @Override
            public void onFailure(UnlockResult unlockResult) {
                // The error message comes from the result, or is null when the result is null; the
                // result itself is kept as the data.
                result.setValue(Resource.error((unlockResult != null ? unlockResult.getMessage() : null), unlockResult));
            }

            @Override
            public void onCancel() {
                result.setValue(Resource.cancel(null));
            }
        });
        repository.unlock(email, password);
        return result;
    }
}
