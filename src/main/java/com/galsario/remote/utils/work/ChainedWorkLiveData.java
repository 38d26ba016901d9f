package com.galsario.remote.utils.work;

import androidx.annotation.Nullable;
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

    private final WorkManager workManager;
    private final Object lock = new Object();

    public ChainedWorkLiveData(WorkManager workManager) {
        this.workManager = workManager;
    }

    private void replaceSource(UUID id) {
        if (id == null)
            return;

        removeSource(workManager.getWorkInfoByIdLiveData(id));
        setValue(null);
    }

    public void clear() {
        logger.info("ChainedWorkLiveData clear");
        synchronized (lock) {
            replaceSource(currentId);
        }
    }

    @Override
    public void setValue(WorkInfo data) {
        super.setValue(data);
    }

    public void observeWork(UUID id) {
        synchronized (lock) {
            if (currentId == null || currentId != id) {
                replaceSource(currentId);
                currentId = id;
                addSource(workManager.getWorkInfoByIdLiveData(id), this::setValue);
            }
        }
    }
}
