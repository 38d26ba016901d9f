/*
 * Runs a single update check as WorkManager work. The worker resolves which API address to call,
 * builds an UpdateCheckTask against it, blocks until the task finishes, then downloads release
 * notes if any. Each run records its progress in a process-wide ResultCache keyed by the work id,
 * moving from loading to success, error or cancel, so callers read the outcome from the cache
 * rather than from the work output. Dependencies arrive through setters called by the static
 * instanceCallback during construction. The running task is kept in a field so onStopped can
 * cancel it.
 */
package com.galsario.remote.update.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import annotations.FieldAnnotation;
import cache.ResultCache;
import app.util.UrlUtils;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikUpdateJson;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.UpdateCheckTask;
import com.galsario.remote.Resource;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.work.WorkConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for an app update through the Braravik API. The outcome goes into the shared result cache
 * under this work's id, and the returned Data is always empty.
 */
public class CheckUpdateWorker2 extends Worker {
    private static final Logger logger = LoggerFactory.getLogger("ST-Update");
    public static final String CACHE_KEY = "update";

    /**
     * Created lazily by getResultCache and shared by every instance of this worker; all access in
     * this class goes through that method.
     */
    private static ResultCache<String, Resource<UpdateResult>> resultCache = null;

    /**
     * Synchronized on the class so two workers starting together cannot each create a separate
     * cache.
     */
    public static final synchronized ResultCache<String, Resource<UpdateResult>> getResultCache() {
        if (resultCache == null) {
            resultCache = new ResultCache<String, Resource<UpdateResult>>(CACHE_KEY);
        }
        return resultCache;
    }

    public CheckUpdateWorker2(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Runs while the worker is being constructed, before WorkManager calls doWork, so the
        // callback is where setFlContext and setLookup get called; with no callback flContext
        // stays null and doWork reports an error.
        if (instanceCallback != null) {
            instanceCallback.apply(this);
        }
    }

    /**
     * Receives every newly created worker instance, so that its dependencies can be injected.
     */
    public static WorkConsumer<CheckUpdateWorker2> instanceCallback;

    /**
     * Optional: when null, resolveApiUrl returns the client's default API address without any
     * lookup.
     */
    private LookupEnvironment lookup;
    /**
     * Required: doWork reports an error without touching the network when this is null. createTask
     * builds a copy of it rather than changing it.
     */
    private BraravikClient flContext;
    /**
     * Set in doWork just before awaiting so onStopped can cancel the task in progress; null until
     * a task has been created.
     */
    private UpdateCheckTask task;

    public void setFlContext(BraravikClient flContext) {
        this.flContext = flContext;
    }

    public void setLookup(LookupEnvironment lookup) {
        this.lookup = lookup;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Lets a stop from WorkManager reach the task that doWork is blocked on; clearing the
        // field afterwards means a second stop does not cancel again.
        if (task != null) {
            task.cancel();
        }
        task = null;
    }

    /**
     * Returns the default API address, or the one found by the lookup service when it has to be
     * resolved again; null when it cannot be resolved.
     */
    private URL resolveApiUrl() {
        if (flContext == null) {
            logger.warn("flContext is null");
            return null;
        }
        URL url = flContext.getApiUrl();
        logger.trace("braravik default adiAddress:{}", url);
        // Without a lookup environment the default address is returned as it is, and it may itself
        // be null.
        if (lookup != null) {
            ServerAddressFactory.Config config = lookup.getHttpConfigBuilder();
            // Outside special mode the default address is always dropped so that a looked-up one
            // is used; in special mode the default is kept unless it is null.
            if (!config.specialMode) {
                url = null; // force to change adi address
            }
            final String baseUrl = LookupConfig.getInstance().getBaseUrl();
            // The client's auth token is what this method passes as the account to the lookup
            // request and to parseStatusCode.
            final String fqdn = flContext.getAuthToken();
            if (url == null) {
                final FqdnBean lastFqdn = LookupManager.getLastFqdn();
                // A remembered FQDN is reused only when FqdnBean.isValid accepts it for the
                // current base URL, which skips the network lookup.
                boolean isValid = lastFqdn != null && FqdnBean.isValid(lastFqdn, baseUrl);
                logger.trace("lastFqdn isValid:{}, {}", isValid, lastFqdn);
                if (isValid) {
                    url = UrlUtils.toUrl(lastFqdn.getApi());
                } else {
                    final int statusCode = lookup.parseStatusCode(fqdn);
                    // The config is updated before ServerAddressFactory is constructed from it, so
                    // the factory sees the new infra generation.
                    config.setInfraGen(statusCode);
                    final LookupPersist repository = lookup.getRepository();
                    final LookupManager serverProvider = new LookupManager(repository, new ServerAddressFactory(config).getServers());
                    final LookupRequest params = new LookupRequest.LookupRequestBuilder()
                            .setAccount(fqdn)
                            .setInfraGen(statusCode)
                            .setVersion("signup")
                            .setClientVersion(config.version)
                            .setSpecialMode(config.specialMode)
                            .build();
                    final LookupApi.LookupResult result = LookupRepository.getInstance().resolve(serverProvider, params);
                    // Only a result code of 1 is accepted; a null result or any other code makes
                    // the resolution return null, which createTask turns into a failed run.
                    if (result == null || result.resultCode != 1) {
                        logger.warn("lookup data:{}", result);
                        return null;
                    }
                    // result.data is cast to FqdnBean, so a successful lookup must carry that
                    // type.
                    url = UrlUtils.toUrl(((FqdnBean) result.data).getApi());
                }
            }
        }
        return url;
    }

    /**
     * Returns null when there is no client or no address could be resolved; doWork treats both
     * cases as failure.
     */
    private UpdateCheckTask createTask(@NonNull UpdateArgs args) {
        if (flContext == null) {
            logger.warn("flContext is null");
            return null;
        }

        final URL adiUrl = resolveApiUrl();
        if (adiUrl == null) {
            return null;
        }

        // Builds a copy with the resolved API address set, so the
        // task calls that address directly. The injected flContext is left unchanged for later
        // runs.
        final BraravikClient flContext = BraravikClient.newBuilder(this.flContext)
                .setApiUrl(adiUrl)
                .build();
        // Only productCode and version come from the arguments; the device UUID is taken from the
        // client, so args.uuid matters only to the validity check in doWork.
        return new UpdateCheckTask(flContext, args.productCode, flContext.getDeviceUuid(), args.version);
    }

    @NonNull
    @Override
    public Result doWork() {
        logger.info("doWork check update");
        // Checked before anything is cached, so a retry leaves no loading entry for this work id;
        // Result.retry asks WorkManager to run the work again later under its backoff policy.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) return Result.retry();
        // The work id is the cache key, so whoever enqueued the request can look up its outcome by
        // the same id.
        final String request = getId().toString();
        final ResultCache<String, Resource<UpdateResult>> resultCache =
                getResultCache();

        // Loading is published first so observers see progress; every return path below overwrites
        // it with a final state.
        resultCache.put(request, Resource.loading(null));

        // The output Data is empty on every path; results travel only through the cache.
        final Data result = new Data.Builder().build();

        final UpdateArgs updateArgs = UpdateArgs.fromData(getInputData());
        // isValid requires product code and UUID; a missing version is still accepted.
        if (flContext == null || !updateArgs.isValid()) {
            logger.error("Invalid arguments for CheckUpdateWorker");
            resultCache.put(request, Resource.error(null, null));
            return Result.failure(result);
        }
        final UpdateCheckTask task = createTask(updateArgs);
        this.task = task;
        if (task == null) {
            logger.error("API Address null for CheckUpdateWorker");
            resultCache.put(request, Resource.error(null, null));
            return Result.failure(result);
        }

        // SyncTaskWaiter lets this worker thread block in await until the task produces a result.
        final SyncTaskWaiter braravik = new SyncTaskWaiter(task);

        try {
            final int taskResult = braravik.await();
            // Any await result other than 2 is stored as an error carrying the message of the
            // task's state.
            if (taskResult != 2) {
                final Resource<UpdateResult> cached =
                        Resource.error(task.getState().getMessage(), null);
                resultCache.put(request, cached);
                return Result.failure(result);
            }
            final BraravikUpdateJson updateJson = task.getUpdate();
            final String notes;
            // Notes are fetched only when the update JSON exists and names a non-empty notes URL;
            // a null updateJson still counts as success, with null notes.
            if (updateJson != null && !StringUtils.isEmpty(updateJson.getNotesUrl())) {
                notes = loadNotes(updateJson.getNotesUrl());
            } else {
                notes = null;
            }
            final UpdateResult updateResult = new UpdateResult(updateJson, notes);
            final Resource<UpdateResult> cached = Resource.success(updateResult);
            resultCache.put(request, cached);
            return Result.success(result);
        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            // Restoring the interrupt flag keeps the interruption visible to code further up this
            // thread; the cache records cancel rather than error.
            Thread.currentThread().interrupt();
            resultCache.put(request, Resource.cancel(null));
            return Result.failure(result);
        }
    }

    /**
     * Downloads the release notes; on an I/O error returns what was read so far.
     */
    private static String loadNotes(String urlString) {
        logger.trace("load notes url:{}", urlString);
        StringBuilder content = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // 10 * 1000 gives 10000 ms for connecting and for each read, so a stalled server
            // cannot block the worker indefinitely.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine strips line terminators and the lines are appended with no separator, so a
            // body with the two lines a and b comes back as ab.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException ex) {
            // The error is only logged; the method still returns whatever was appended, an empty
            // string if nothing was read, and never null.
            logger.error("downloadHtml exception:\n", ex);
        } finally {
            // close BufferedReader
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    logger.error("downloadHtml exception:\n", ex);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return content.toString();
    }

    /**
     * Value stored in the cache on success: updateJson may be null, and notes is null only when no
     * notes URL was present.
     */
    public static class UpdateResult {
        public final BraravikUpdateJson updateJson;
        public final String notes;

        public UpdateResult(BraravikUpdateJson updateJson, String notes) {
            this.updateJson = updateJson;
            this.notes = notes;
        }
    }


    /**
     * Carries the check arguments through WorkManager Data under the three ARG_ keys; toData and
     * fromData must keep using the same keys.
     */
    public static class UpdateArgs {
        private static final String KEY_VERSION = "ARG_VERSION";
        private static final String KEY_UUID = "ARG_UUID";
        private static final String KEY_PRODUCT_CODE = "ARG_PRODUCT_CODE";

        @FieldAnnotation
        public static UpdateArgs fromData(@FieldAnnotation Data data) {
            final String productCode = data.getString(KEY_PRODUCT_CODE);
            final String uuid = data.getString(KEY_UUID);
            final String version = data.getString(KEY_VERSION);
            return new UpdateArgsBuilder()
                    .setProductCode(productCode)
                    .setUuid(uuid)
                    .setVersion(version)
                    .build();
        }

        public static Data toData(@FieldAnnotation UpdateArgs args) {
            return new Data.Builder()
                    .putString(KEY_PRODUCT_CODE, args.productCode)
                    .putString(KEY_UUID, args.uuid)
                    .putString(KEY_VERSION, args.version)
                    .build();
        }

        private final String productCode;
        private final String uuid;
        private final String version;

        /**
         * Version is not checked, so arguments with only product code and UUID are valid.
         */
        public boolean isValid() {
            return !(productCode == null || uuid == null);
        }

        /**
         * Only the builder creates instances; values are taken as given with no checks.
         */
        private UpdateArgs(UpdateArgsBuilder builder) {
            productCode = builder.productCode;
            uuid = builder.uuid;
            version = builder.version;
        }

        /**
         * Setters accept null and return the builder for chaining, so build works with any subset
         * of fields set.
         */
        public static class UpdateArgsBuilder {
            private String version;
            private String uuid;
            private String productCode;

            public UpdateArgs build() {
                return new UpdateArgs(this);
            }

            public UpdateArgsBuilder setProductCode(String productCode) {
                this.productCode = productCode;
                return this;
            }

            public UpdateArgsBuilder setUuid(String uuid) {
                this.uuid = uuid;
                return this;
            }

            public UpdateArgsBuilder setVersion(String version) {
                this.version = version;
                return this;
            }
        }
    }
}
