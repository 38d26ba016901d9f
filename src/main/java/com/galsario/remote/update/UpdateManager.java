/*
 * Runs the app's update check and APK download as WorkManager jobs and exposes their progress as a
 * LiveData of UpdateState objects. The outer class holds the caller's settings (server client,
 * lookup, version, package) and forwards work to UpdateManagerImpl, which owns the current state.
 * schedule enqueues CheckUpdateWorker2, and its results arrive through a listener on the worker's
 * result cache, moving the state to CHECKING, AVAILABLE, UNAVAILABLE or CHECK_FAILED. download
 * moves AVAILABLE to a DownloadingState, whose onEnter enqueues DownloadWorker; the download
 * observer then maps the finished job to DownloadedState or DownloadFailedState. Live objects
 * reach both workers through static hooks set just before each enqueue.
 */
package com.galsario.remote.update;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikUpdateJson;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.Resource;
import com.galsario.remote.update.worker.CheckUpdateWorker2;
import com.galsario.remote.update.worker.DownloadWorker;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.VersionUtils;
import com.galsario.remote.utils.work.WorkConsumer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateManager {
    private static final Logger logger = LoggerFactory.getLogger("ST-Update");
    /**
     * The check job is enqueued as unique work under this name and, when periodic, also tagged
     * with it; download jobs are only tagged, never unique.
     */
    private static final String CHECK_UPDATE_TAG = "check_update";
    private static final String DOWNLOAD_TAG = "download_file";

    /**
     * schedule skips enqueueing when the end interval, converted back to minutes, equals this
     * value, so passing it as intervalMinutes turns automatic checks off.
     */
    public static final int NEVER_CHECK_MINUTES = Integer.MAX_VALUE;

    @Nullable
    protected BraravikClient braravikServer;

    @NonNull
    private UpdateManagerImpl impl;
    private com.galsario.remote.lookup.LookupEnvironment lookup;
    private LiveData<List<WorkInfo>> checkWorkLiveData;
    /**
     * Only logs each check job's id, state, attempt count and repeat interval; it changes no
     * state. getPeriodicityInfo is null for one-time work and is logged as 0.
     */
    private final Observer<List<WorkInfo>> checkObserver = new Observer<List<WorkInfo>>() {
        @Override
        public void onChanged(List<WorkInfo> workInfos) {
            if (workInfos != null && !workInfos.isEmpty()) {
                for (WorkInfo info : workInfos) {
                    logger.trace("checker WorkInfo:{},:{}, runAttemptCount:{}, repeatIntervalMinutes:{}, info:{}",
                            info.getId(),
                            info.getState().name(),
                            info.getRunAttemptCount(),
                            info.getPeriodicityInfo() == null ? 0 : TimeUnit.MILLISECONDS.toMinutes(info.getPeriodicityInfo().getRepeatIntervalMillis()),
                            info
                    );
                }
            }
        }
    };
    private LiveData<List<WorkInfo>> downloadWorkLiveData;
    private final Observer<List<WorkInfo>> downloadObserver = new Observer<List<WorkInfo>>() {
        @Override
        public void onChanged(List<WorkInfo> workInfos) {
            if (workInfos != null && !workInfos.isEmpty()) {
                for (WorkInfo info : workInfos) {
                    // Only finished jobs count. The result key defaults to 0, which
                    // onDownloadResult reads as success, and extra_data becomes the downloaded
                    // file path.
                    if (info.getState().isFinished()) {
                        Data data = info.getOutputData();
                        int result = data.getInt("result", 0);
                        String extraData = data.getString("extra_data");
                        // Matching the current DownloadingState's work id drops results from
                        // earlier or cancelled downloads, since getDownloadWorkId is null in every
                        // other state.
                        if (impl != null && info.getId().toString().equals(impl.getDownloadWorkId())) {
                            impl.onDownloadResult(result, extraData);
                        }
                    }
                }
            }
        }
    };

    private final boolean enabled = true;
    private final String appVersion;
    private final String appPackage;
    private boolean started;
    private UpdateListener updateListener;

    /**
     * One cached pool per manager is handed through UpdateManagerImpl to each DownloadingState,
     * where DownloadExecutor runs download tasks on it.
     */
    protected final ExecutorService executor;
    protected Context context;
    protected String apkDir;

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Opens the system downloads list on a DownloadManager completion broadcast; a device
            // with no activity for it is ignored.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                try {
                    Intent myIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctxt.startActivity(myIntent);
                } catch (ActivityNotFoundException e) { /* ignore this crash */ }
            }
        }
    };

    /**
     * @param version current app version
     */
    public UpdateManager(Context context, String version, String packageName) {
        appVersion = version;
        appPackage = packageName;
        executor = Executors.newCachedThreadPool();

        this.context = context;
        // APKs go into an "apk" folder under the app-specific external files directory.
        this.apkDir = new File(this.context.getExternalFilesDir(null), "apk").getAbsolutePath();
        // updateListener is still null here; setUpdateListener later writes the listener straight
        // into impl.
        this.impl = new UpdateManagerImpl(this.context, this.apkDir, this.updateListener, version, executor);

    }

    /**
     * Update info counts as complete only when package name, version, URL and SHA-256 are all
     * present. Notes, size and SHA-1 are not checked.
     */
    public static boolean isCompleteUpdate(BraravikUpdateJson updateJson) {
        return updateJson != null
                && updateJson.getPackageName() != null
                && updateJson.getVersion() != null
                && updateJson.getUrl() != null
                && updateJson.getSha256() != null;
    }

    /**
     * Returns null when the URL has no extension or the extension has no known MIME type.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public void cancel() {
        logger.trace("");
        impl.cancel();
    }

    /**
     * Schedule check update task
     *
     * @param initDelayMillis    init delay in milliseconds
     * @param intervalMinutes    run interval in minutes
     */
    public void scheduleCheck(long initDelayMillis, long intervalMinutes, boolean checkUpdateWhenRun) {
        // Unlike start, this neither requires a server client nor sets started. checkUpdateWhenRun
        // becomes the manual flag that is copied onto each new state until the next check result
        // clears it.
        if (impl != null) {
            UpdateArguments config = new UpdateArguments.Builder()
                    .context(braravikServer)
                    .lookup(lookup)
                    .version(appVersion)
                    .productCode(appPackage)
                    .manual(checkUpdateWhenRun)
                    .withEndMillis(intervalMinutes, TimeUnit.MINUTES)
                    .withStartMillis(initDelayMillis)
                    .build();
            impl.schedule(config);
        }
    }

    public void download() {
        // Acts only when the current state is AVAILABLE; otherwise impl logs an error and the
        // state is unchanged.
        impl.download();
    }

    public BraravikUpdateJson getUpdateInfo() {
        // Null until a check delivers a result, and cleared again on cancel or reschedule.
        return impl.updateInfo;
    }

    public LiveData<UpdateState> getState() {
        if (impl != null)
            return impl.getStateLiveData();
        else
            return null;
    }

    /**
     * 設定 braravik server
     */
    public void setBraravikServer(@Nullable BraravikClient braravikServer) {
        this.braravikServer = braravikServer;
        if (braravikServer != null)
            logger.trace("fulongServer:{}@{}", braravikServer.getAuthToken(), braravikServer.getApiUrl());
    }

    public void setCertStore(KeyStoreManager certStore) {
        impl.setCertStore(certStore);
    }

    /**
     * 設定 LookupEnvironment 實體
     */
    public void setLookup(com.galsario.remote.lookup.LookupEnvironment lookup) {
        this.lookup = lookup;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        // A DownloadingState copies the listener when the download starts, so a later change here
        // does not reach a download already running.
        impl.listener = updateListener;
    }

    @VisibleForTesting
    public void setImpl(UpdateManagerImpl impl) {
        this.impl = impl;
    }

    /**
     * 啟動 UpdateManager,執行 check update 排程任務.
     *
     * @param initDelayMillis  init delay in milliseconds
     * @param intervalMinutes  run interval in minutes
     */
    public synchronized void start(long initDelayMillis, long intervalMinutes) {
        logger.trace("");
        // A missing client is rejected before anything is scheduled.
        if (braravikServer == null) {
            throw new IllegalArgumentException("BraravikContext should not be null");
        }

        // The started flag keeps a second call from adding the forever-observers twice.
        if (started) {
            logger.warn("already started");
            return;
        }

        // observeForever must run on the main thread, so registration is posted and happens after
        // start returns. The observers stay attached until stop removes them.
        new Handler(Looper.getMainLooper()).post(() -> {
            downloadWorkLiveData = WorkManager.getInstance(context).getWorkInfosByTagLiveData(DOWNLOAD_TAG);
            downloadWorkLiveData.observeForever(downloadObserver);

            checkWorkLiveData = WorkManager.getInstance(context).getWorkInfosByTagLiveData(CHECK_UPDATE_TAG);
            logger.trace("{} observeForever CheckerObserver", checkWorkLiveData);
            checkWorkLiveData.observeForever(checkObserver);
        });

        UpdateArguments config = new UpdateArguments.Builder()
                .context(braravikServer)
                .lookup(lookup)
                .version(appVersion)
                .productCode(appPackage)
                .manual(false)
                .withEndMillis(intervalMinutes, TimeUnit.MINUTES)
                .withStartMillis(initDelayMillis)
                .build();

        // Scheduling first cancels any current check or download and returns the state to IDLE.
        impl.schedule(config);
        started = true;

        logger.info("update-manager started");
    }

    public synchronized void stop() {
        logger.trace("");
        // Removal is posted to the main thread for the same reason as registration, so it runs
        // after stop returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (downloadWorkLiveData != null) {
                downloadWorkLiveData.removeObserver(downloadObserver);
            }
            if (checkWorkLiveData != null) {
                logger.trace("{} removeObserver CheckerObserver", checkWorkLiveData);
                checkWorkLiveData.removeObserver(checkObserver);
            }
        });

        if (impl != null) {
            impl.cancel();
        }

        // Clearing the client means a later start throws until setBraravikServer is called again;
        // started is reset so that start re-registers the observers.
        braravikServer = null;
        lookup = null;
        started = false;

        logger.info("update-manager stopped");
    }

    /**
     * Check server version whether is newer than app or not
     */
    public boolean hasNewerVersion() {
        // False when no check result is held or the versions can't be compared.
        return impl.isNewerVersion();
    }

    /**
     * Holds a URL that getUrl returns only when the stored Boolean flag equals the requested one
     * per ObjectsExt.nullSafeEquals. markDone drops the URL, so later calls return null.
     */
    private static class UrlHolder {
        private URL url;
        public Boolean flag;

        public URL getUrl(boolean flag) {
            return ObjectsExt.nullSafeEquals(this.flag, flag) ? url : null;
        }

        public void markDone() {
            this.url = null;
        }

        public void setUrl(URL url) {
            this.url = url;
        }
    }

    /**
     * Owns the update state machine. Check results enter through the CheckListener callbacks and
     * downloads through download and onDownloadResult, and every transition goes through setState.
     */
    public static class UpdateManagerImpl implements UpdateState.CheckingState.CheckListener {
        private KeyStoreManager certStore;
        private UpdateArguments config;
        protected BraravikUpdateJson updateInfo;
        private String workId;
        /**
         * Starts as IDLE, and stateLiveData is seeded with the same object, so observers see IDLE
         * before any post.
         */
        private UpdateState state = new UpdateState.IdleState2();
        protected final MutableLiveData<UpdateState> stateLiveData;
        private final String currentVersion;
        private UpdateListener listener;
        private Context context;
        private String downloadDir;
        private ExecutorService executor;

        public UpdateManagerImpl(Context context, String downloadDirPath, UpdateListener updateListener, String currentVersion, ExecutorService executor) {
            this.context = context;
            this.downloadDir = downloadDirPath;
            this.listener = updateListener;
            this.currentVersion = currentVersion;
            this.stateLiveData = new MutableLiveData<>(state);
            this.executor = executor;
        }

        private boolean isCapabilityAllowed() {
            // Missing update info, backend info or capability flags allow the update; only a
            // present flag set with bit 37 clear blocks it.
            if (updateInfo == null || updateInfo.getBackendInfo() == null || updateInfo.getBackendInfo().getSrcCapability() == null)
                return true;

            BitFlags capability = updateInfo.getBackendInfo().getSrcCapability();
            return capability.getBit(37);
        }

        private String getDownloadWorkId() {
            final boolean downloading = state instanceof UpdateState.DownloadingState;
            return downloading ? ((UpdateState.DownloadingState) state).workId : null;
        }

        /**
         * Ignored when updateInfo is null, as after cancel. Any non-zero result is a failure, and
         * the listener hears onFinished in both cases.
         */
        private void onDownloadResult(int result, @Nullable String extraData) {
            if (updateInfo != null) {
                if (result != 0) {
                    logger.error("download result:{}", result);
                    setState(new UpdateState.DownloadFailedState());
                } else {
                    setState(new UpdateState.DownloadedState(extraData));
                }

                if (listener != null) {
                    listener.onFinished();
                }
            }
        }

        /**
         * config is nulled before the IDLE state is set, so IDLE is posted with manual false.
         */
        private void reset() {
            config = null;
            updateInfo = null;
            workId = null;
            setState(state = new UpdateState.IdleState2());
        }

        /**
         * The order matters: state is replaced, the manual flag is copied from config, the value
         * is posted, and only then does onEnter run, so a DownloadingState enqueues its job once
         * it is current. postValue keeps only the latest value until the main thread runs, so
         * CHECKING followed quickly by AVAILABLE may reach observers as AVAILABLE alone.
         */
        private void setState(UpdateState s) {
            logger.trace("new state:{}", s);
            state = s;
            s.setManual(config != null ? config.manual : false);
            stateLiveData.postValue(s);
            s.onEnter();
        }

        /**
         * Check server version whether is newer than app or not
         */
        private boolean isNewerVersion() {
            // A negative compareVersions(currentVersion, serverVersion) counts as the server being
            // newer. A null updateInfo or any exception while comparing gives false.
            if (updateInfo == null)
                return false;

            try {
                String serverVersion = updateInfo.getVersion();
                if (VersionUtils.compareVersions(currentVersion, serverVersion) < 0)
                    return true;
            } catch (Exception e) {
            }
            return false;
        }

        /*
         *  CheckListener
         */
        @Override
        public void onChecking() {
            logger.trace("");
            setState(new UpdateState.CheckingState());
        }

        @Override
        public void onCheckResult(BraravikUpdateJson updateInfo, String url) {
            logger.trace("");
            // The result is stored first because isNewerVersion and isCapabilityAllowed read this
            // field. AVAILABLE needs both checks to pass; its notesHtml falls back to the url
            // argument when the JSON has none, and notesUrl is left null.
            this.updateInfo = updateInfo;
            if (isNewerVersion() && isCapabilityAllowed())
                setState(new UpdateState.AvailableState(downloadDir, updateInfo.getPackageName(), updateInfo.getVersion(), updateInfo.getUrl(), updateInfo.getNotesTxt(), updateInfo.getNotesHtml() != null ? updateInfo.getNotesHtml() : url, null, updateInfo.getSize()));
            else {
                setState(new UpdateState.UnavailableState());
            }
            // The manual flag was already copied onto the new state, so clearing it here only
            // makes states from later periodic runs non-manual.
            if (config != null) {
                config.setManual(false);
            }
        }

        @Override
        public void onCancel() {
            logger.trace("");
            setState(new UpdateState.CheckFailedState());
        }

        private final PropertyChangeListener workListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt != null) {
                    // The cache delivers a Resource of UpdateResult. An error ends as
                    // CHECK_FAILED, success passes the update JSON and notes to onCheckResult, and
                    // loading moves to CHECKING.
                    Resource<CheckUpdateWorker2.UpdateResult> resource = (Resource<CheckUpdateWorker2.UpdateResult>) evt.getNewValue();
                    if (resource != null) {
                        if (resource.isError()) {
                            onCancel();
                        } else if (resource.isSuccess()) {
                            onCheckResult(resource.data.updateJson, resource.data.notes);
                        } else if (resource.isLoading()) {
                            onChecking();
                        }
                    }
                }
            }
        };

        public void schedule(@NonNull UpdateArguments arg) {
            logger.trace("arg:{}", arg);
            // cancel runs reset, which clears config, so the new arguments are stored only after
            // it.
            cancel();

            this.config = arg;

            // The arguments stay stored even when checks are off, but no work is enqueued and
            // workId stays null.
            if (NEVER_CHECK_MINUTES == TimeUnit.MILLISECONDS.toMinutes(arg.getEndMillis())) {
                logger.info("never auto check update");
                return;
            }

            // WorkManager creates the worker itself, so the client and lookup, which are objects
            // rather than Data values, are handed over through this static callback before
            // enqueueing.
            CheckUpdateWorker2.instanceCallback = new WorkConsumer<CheckUpdateWorker2>() {

                @Override
                public void apply(CheckUpdateWorker2 instance) {
                    instance.setFlContext(arg.context);
                    instance.setLookup(arg.lookup);
                }
            };

            // Only version, device UUID and product code go into the input data; a null client
            // leaves the UUID null.
            Data inputData = CheckUpdateWorker2.UpdateArgs.toData(new CheckUpdateWorker2.UpdateArgs.UpdateArgsBuilder().setVersion(arg.version).setUuid(arg.context == null ? null : arg.context.getDeviceUuid()).setProductCode(arg.productCode).build());
            WorkManager workManager = WorkManager.getInstance(context);
            // schedule periodic work
            if (arg.isBounded()) {
                // WorkManager's minimum periodic interval is 15 minutes. A shorter interval is
                // only warned about here, and WorkManager raises it to that minimum, so 5 minutes
                // runs every 15.
                long workManagerValidMinutes = TimeUnit.MILLISECONDS.toMinutes(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS);
                if (arg.getEndMillis() < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
                    logger.warn("UpdateManagerImpl, workManager limitation: The repeat interval for PeriodicWork must be >= {} minutes", workManagerValidMinutes);
                }
                PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(CheckUpdateWorker2.class, arg.getEndMillis(), TimeUnit.MILLISECONDS)
                        .addTag(CHECK_UPDATE_TAG)
                        .setInitialDelay(arg.getStartMillis(), TimeUnit.MILLISECONDS)
                        .setInputData(inputData)
                        .build();

                // The request id becomes workId, the key under which workListener is attached to
                // the result cache.
                workId = work.getId().toString();
                // CANCEL_AND_REENQUEUE replaces any existing periodic check under the same unique
                // name.
                workManager.enqueueUniquePeriodicWork(CHECK_UPDATE_TAG, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, work);
            } else {
                // The one-time request carries no CHECK_UPDATE_TAG, so checkObserver never sees
                // it; REPLACE swaps out any pending check of that name.
                OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(CheckUpdateWorker2.class)
                        .setInitialDelay(arg.getStartMillis(), TimeUnit.MILLISECONDS)
                        .setInputData(inputData)
                        .build();
                workId = work.getId().toString();
                workManager.enqueueUniqueWork(CHECK_UPDATE_TAG, ExistingWorkPolicy.REPLACE, work);
            }

            CheckUpdateWorker2.getResultCache().addListener(workId, workListener);
            logger.debug("checker WorkInfo renew:{}", workId);
        }

        public void download() {
            logger.info("");
            // Only AVAILABLE can start a download. Any other state, or AVAILABLE without update
            // info, leaves the state unchanged.
            if (state instanceof UpdateState.AvailableState) {
                if (updateInfo != null) {
                    // setState runs DownloadingState.onEnter, which enqueues the worker before the
                    // listener hears the 0% progress below.
                    setState(new UpdateState.DownloadingState(context, downloadDir, updateInfo.getPackageName(),
                            updateInfo.getVersion(), updateInfo.getUrl(), updateInfo.getNotesHtml(),
                            updateInfo.getSha256(), updateInfo.getSha1(),
                            listener, executor, certStore));
                    if (listener != null) {
                        listener.onUpdateAvailable(updateInfo.getUrl(), updateInfo.getPackageName(),
                                updateInfo.getSize(), 0);
                    }
                }
                return;
            }
            logger.error("Illegal StateException, state:{}", stateLiveData);
        }

        public LiveData<UpdateState> getStateLiveData() {
            return stateLiveData;
        }

        public void setCertStore(KeyStoreManager certStore) {
            this.certStore = certStore;
        }

        public void cancel() {
            logger.trace("");
            // The current state stops its own work first, so a DownloadingState cancels the tagged
            // download jobs.
            if (state != null) {
                state.onCancel();
            }
            // workId is null when no check was enqueued, as with NEVER_CHECK_MINUTES, so nothing
            // is removed then.
            if (workId != null) {
                CheckUpdateWorker2.getResultCache().removeListener(workId, workListener);
                WorkManager.getInstance(context).cancelUniqueWork(CHECK_UPDATE_TAG);
                logger.debug("checker WorkInfo cancelled:{}", workId);
            }
            // Ends in IDLE with config, update info and workId cleared.
            reset();
        }
    }

    public static abstract class UpdateState {

        /**
         * Set only by UpdateManagerImpl.setState, from its config's manual flag.
         */
        private boolean manual;

        protected void onEnter() {
        }

        protected void onCancel() {
        }

        private UpdateState setManual(boolean manual) {
            this.manual = manual;
            return this;
        }

        /**
         * Starts false and becomes true only through markDone.
         */
        protected boolean done;

        public final boolean isDone() {
            return done;
        }

        public final void markDone() {
            this.done = true;
        }

        public boolean isManual() {
            return manual;
        }

        // wait check update
        public final static class IdleState2 extends UpdateState {

            @NonNull
            @Override
            public String toString() {
                return "IDLE";
            }
        }

        // checking update
        public final static class CheckingState extends UpdateState {

            @NonNull
            @Override
            public String toString() {
                return "CHECKING";
            }

            /**
             * Implemented by UpdateManagerImpl, whose workListener maps result-cache events onto
             * these three calls.
             */
            public interface CheckListener {
                void onChecking();

                void onCheckResult(BraravikUpdateJson updateInfo, String url);

                void onCancel();
            }
        }

        // new version available
        public final static class AvailableState extends UpdateState {
            public final String path;
            public final String packageName;
            public final String version;
            public final String url;
            public final String notesTxt;
            public final String notesHtml;
            public final int size;
            public final String notesUrl;

            /**
             * notesUrl comes before size in the parameters and is null from onCheckResult;
             * toString leaves out notesHtml.
             */
            public AvailableState(String path, String packageName, String version, String url, String notesTxt, String notesHtml, String notesUrl, int size) {
                this.path = path;
                this.packageName = packageName;
                this.version = version;
                this.url = url;
                this.notesTxt = notesTxt;
                this.notesHtml = notesHtml;
                this.notesUrl = notesUrl;
                this.size = size;
            }

            @Override
            public String toString() {
                return "AVAILABLE{" +
                        "path='" + path + '\'' +
                        ", packageName='" + packageName + '\'' +
                        ", version='" + version + '\'' +
                        ", url='" + url + '\'' +
                        ", notesTxt='" + notesTxt + '\'' +
                        ", notesUrl='" + notesUrl + '\'' +
                        ", size=" + size + "'}";
            }
        }

        // downloading upgrade
        public final static class DownloadingState extends UpdateState {
            private final Context context;
            private final String path;
            private final String packageName;
            private final String version;
            /**
             * url, listener, executor and certStore are package-visible so
             * DownloadProgressListener and DownloadExecutor can read them.
             */
            final String url;
            private final String log;
            private final String sha256;
            private final String sha1;
            private String workId;
            UpdateListener listener;
            ExecutorService executor;
            KeyStoreManager certStore;

            public DownloadingState(Context context, String path, String packageName, String version, String url, String log, String sha256, String sha1, UpdateListener listener, ExecutorService executor, KeyStoreManager certStore) {
                this.context = context;
                this.path = path;
                this.packageName = packageName;
                this.version = version;
                this.url = url;
                this.log = log;
                this.sha256 = sha256;
                this.sha1 = sha1;
                this.listener = listener;
                this.executor = executor;
                this.certStore = certStore;
            }

            @Override
            protected void onEnter() {
                super.onEnter();

                // SHA-256 wins over SHA-1. With neither, the checksum and its type stay empty and
                // the file name is just ".apk".
                String checkSum = "";
                String checkSumType = "";
                if (!StringUtils.isEmpty(sha256)) {
                    checkSum = sha256;
                    checkSumType = "SHA-256";
                } else if (!StringUtils.isEmpty(sha1)) {
                    checkSum = sha1;
                    checkSumType = "SHA-1";
                }

                // The file is named after its checksum, so a SHA-256 value h gives h + ".apk".
                String fileName = checkSum + ".apk";

                // Set before enqueueing so the worker WorkManager creates gets a progress listener
                // and dispatcher bound to this state; a later DownloadingState overwrites it.
                DownloadWorker.consumer = worker -> {
                    worker.setListener(new DownloadProgressListener(DownloadingState.this, worker));
                    worker.setTaskCallback(new DownloadExecutor(DownloadingState.this));
                };
                Data inputData = new Data.Builder()
                        .putString("download_url", url)
                        .putString("download_dir", path)
                        .putString("check_sum", checkSum)
                        .putString("check_sum_type", checkSumType)
                        .putString("file_name", fileName)
                        .build();
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(DownloadWorker.class).setInputData(inputData).addTag(DOWNLOAD_TAG).build();
                // Kept so the download observer can match the finished WorkInfo to this state.
                workId = workRequest.getId().toString();
                WorkManager.getInstance(context)
                        .enqueue(workRequest);
            }

            @Override
            protected void onCancel() {
                super.onCancel();
                // Cancels every job tagged DOWNLOAD_TAG, not only this one. Failures are logged,
                // and workId is cleared so a second cancel does nothing.
                if (workId != null) {
                    try {
                        WorkManager.getInstance(context)
                                .cancelAllWorkByTag(DOWNLOAD_TAG);
                    } catch (Exception e) {
                        logger.error("internal stop error", e);
                    }
                    workId = null;
                }
            }

            @NonNull
            @Override
            public String toString() {
                return "DOWNLOADING{" +
                        "path='" + path + '\'' +
                        ", packageName='" + packageName + '\'' +
                        ", version='" + version + '\'' +
                        ", url='" + url + '\'' +
                        ", log='" + log + '\'' +
                        '}';
            }
        }

        // downloaded upgrade completely
        public final static class DownloadedState extends UpdateState {
            private final String apkPath;

            /**
             * Holds the finished download worker's extra_data output as the APK path, which is
             * null if the worker set none.
             */
            public DownloadedState(String apkPath) {
                this.apkPath = apkPath;
            }

            public String getApkPath() {
                return apkPath;
            }
        }

        // check failed
        public final static class CheckFailedState extends UpdateState {
            @NonNull
            @Override
            public String toString() {
                return "CHECK_FAILED";
            }
        }

        // download failed
        public final static class DownloadFailedState extends UpdateState {
            @NonNull
            @Override
            public String toString() {
                return "DOWNLOAD_FAILED";
            }
        }

        // no more update information
        public final static class UnavailableState extends UpdateState {
            @Override
            public String toString() {
                return "UNAVAILABLE";
            }
        }
    }
}
