/*
 * Exposes the WorkInfo of one WorkManager job at a time and switches to another job's info when
 * observeWork gets a different id. Switching removes the old WorkManager LiveData source and emits
 * null before adding the new one, so observers see null between jobs. clear does the same and
 * forgets the id. The lock guards the current id and source, but setValue, addSource and
 * removeSource still have to run on the main thread, as MediatorLiveData requires.
 */
package com.galsario.remote.utils.work;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LiveData which observes the WorkInfo LiveData within a WorkManager
 */
public class ChainedWorkLiveData extends MediatorLiveData<WorkInfo> {

    static final private Logger logger = LoggerFactory.getLogger("ST-Test");
    static final private boolean verbose = false;

    @Nullable
    private UUID currentId;

    @Nullable
    private LiveData<WorkInfo> currentSource;

    private final WorkManager workManager;
    private final Object lock = new Object();

    public ChainedWorkLiveData(WorkManager workManager) {
        this.workManager = workManager;
    }

    /**
     * Does nothing when no job is observed yet, so the first observeWork emits no null.
     */
    private void replaceSource(UUID id) {
        if (id == null)
            return;

        if (currentSource != null)
            removeSource(currentSource);
        currentSource = null;
        setValue(null);
    }

    public void clear() {
        logger.info("ChainedWorkLiveData clear");
        synchronized (lock) {
            replaceSource(currentId);
            currentId = null;
        }
    }

    @Override
    public void setValue(WorkInfo data) {
        super.setValue(data);
    }

    public void observeWork(UUID id) {
        synchronized (lock) {
            // A repeated call with the same id keeps the existing source and causes no extra null
            // emission.
            if (currentId == null || !currentId.equals(id)) {
                replaceSource(currentId);
                currentId = id;
                currentSource = workManager.getWorkInfoByIdLiveData(id);
                addSource(currentSource, this::setValue);
            }
        }
    }
}
