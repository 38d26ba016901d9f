/*
 * A WorkManager worker that performs no update check: each run only logs the worker instance at
 * info level and reports success, so scheduled work always completes and is never retried or
 * failed.
 */
package com.galsario.remote.update.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckUpdateWorker extends Worker {
    private final Logger logger = LoggerFactory.getLogger("ST-Update");

    public CheckUpdateWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        logger.info("send check update, this:{}", this);
        return Result.success();
    }
}
