/*
 * Fetches the device policy in the background and records the outcome in a process-wide cache
 * under the work id. doWork checks the network, asks the policy source for a FutureTask, blocks on
 * it, and maps the resulting Resource onto success, retry or failure. The policy source must be
 * set with withPolicySource before doWork runs. The pending task is kept under the worker's lock
 * so onStopped can release a request still in flight.
 */
package com.galsario.remote.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.Resource;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.work.WorkConsumer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import annotations.FieldAnnotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cache.ResultCache;

public class PolicySrcWorker extends Worker {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Work");

    public static final String CACHE_KEY = "policy";
    /**
     * Shared by every worker and created lazily, so read it through getCache rather than directly.
     */
    private static ResultCache<String, Resource<DevicePolicy>> cache;

    /**
     * When set, it is handed each worker as that worker is constructed.
     */
    public static WorkConsumer<PolicySrcWorker> workerRegistry;

    private CloudServiceApi                       policySource;
    /**
     * The request in flight, or null; guarded by this worker's monitor because onStopped can run
     * while doWork is blocked in get.
     */
    private FutureTask<Resource<DevicePolicy>> pendingTask;

    public PolicySrcWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);

        if (workerRegistry != null) {
            workerRegistry.apply(this);
        }
    }

    /**
     * Synchronized so that concurrent workers create the shared cache only once.
     */
    public static synchronized final ResultCache<String, Resource<DevicePolicy>> getCache() {
        if (cache == null) {
            cache = new ResultCache<>(CACHE_KEY);
        }
        return cache;
    }

    @Override
    public void onStopped() {
        super.onStopped();

        synchronized (this) {
            // Only an unfinished request is released. Clearing the field afterwards keeps a later
            // stop from releasing it a second time.
            if (pendingTask != null && !pendingTask.isDone()) {
                policySource.releasePolicy();
            }
            pendingTask = null;
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LOG.trace("");

        // Cache entries are keyed by the string form of getId(), so each piece of work writes only its
        // own entry.
        final String cacheKey = getId().toString();
        final ResultCache<String, Resource<DevicePolicy>> cacheTable = getCache();

        // Without a network the work is retried later, and no cache entry is written.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return ListenableWorker.Result.retry();
        }

        Data outputData = new Data.Builder().build();

        WorkHelper workHelper;
        {
            Data inputData = getInputData();
            workHelper = WorkHelper.fromData(inputData);
        }

        // A missing policy source is not retried; an error entry is cached so this id still shows
        // a failure.
        if (policySource == null) {
            LOG.error("Invalid arguments for PolicySrcWorker");
            final Resource<DevicePolicy> error = Resource.error(cacheKey, null, 0);
            cacheTable.put(cacheKey, error);
            return ListenableWorker.Result.failure(outputData);
        }

        final FutureTask<Resource<DevicePolicy>> task = policySource.requestPolicy(0);
        synchronized (this) {
            // Published under the lock so a concurrent onStopped can release the request while get
            // blocks below.
            pendingTask = task;
        }
        Resource<DevicePolicy> policyResource = null;
        if (task != null) {
            try {
                policyResource = task.get();
            } catch (ExecutionException e) {
                // An execution failure leaves policyResource null, so control falls through to the
                // cached error and failure at the end.
                LOG.warn("Exception:\n", e);
            } catch (InterruptedException e) {
                LOG.warn("InterruptedException");
                // Restores the interrupt flag that get cleared, so the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                pendingTask = null;
            }

            if (policyResource != null) {
                // A fatal result fails and a plain error retries, and neither writes the cache.
                // Only success with non-null data stores a success entry.
                if (policyResource.isFatal()) {
                    return ListenableWorker.Result.failure(outputData);
                } else if (policyResource.isError()) {
                    return ListenableWorker.Result.retry();
                } else if (policyResource.isSuccess() && policyResource.data != null) {
                    final Resource<DevicePolicy> resultResource =
                            Resource.successWithMessage(cacheKey, policyResource.data);
                    cacheTable.put(cacheKey, resultResource);
                    return ListenableWorker.Result.success(outputData);
                }
            }
        }

        // Reached when the task is null, when get failed, or when the resource is success with
        // null data or none of the three states; each case caches an error entry and fails.
        LOG.error("Invalid futureTask for Policy");
        final Resource<DevicePolicy> resultResource =
                Resource.error(cacheKey, null, 0);
        cacheTable.put(cacheKey, resultResource);
        return ListenableWorker.Result.failure(outputData);
    }

    public PolicySrcWorker withPolicySource(CloudServiceApi policySource) {
        this.policySource = policySource;
        return this;
    }

    public static class WorkHelper {
        @FieldAnnotation
        public static WorkHelper fromData(@FieldAnnotation Data data) {
            return new WorkBuilder().build();
        }

        public static Data buildData(@FieldAnnotation WorkHelper workHelper) {
            return new Data.Builder().build();
        }

        private WorkHelper(WorkBuilder builder) {
        }

        public static class WorkBuilder {
            public WorkHelper build() {
                return new WorkHelper(this);
            }
        }
    }


}
