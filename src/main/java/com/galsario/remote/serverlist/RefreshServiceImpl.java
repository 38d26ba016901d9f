/*
 * Runs one server-list refresh at a time, made of up to three styles: local discovery, a cloud
 * list request and probing of a given server list. refresh builds a RefreshContext holding the
 * pending styles and starts each one. Each style's finish or cancel handler removes its style, and
 * whichever handler empties the set sends the one final success, error or cancel result. Handlers
 * compare the context they captured with the current field, so late finish and cancel events from
 * a superseded refresh are ignored. Only the cloud error path records an error, and the style that
 * ends last reports it.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikScheduleServerJson;
import com.galsario.braravik.json.BraravikServersJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.ServersTask;
import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.OobeInfo;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.OptionGroup;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanConverter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.ServerListConverter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshServiceImpl implements ServerRefresher {
    /**
     * State of one refresh: its start time from elapsedRealtime, the styles still running, and the
     * latest recorded error, where code 0 means none. Each accepted refresh gets a new instance,
     * and listeners check its identity.
     */
    private static class RefreshContext {
        private final long timestamp;
        private final Set<RefreshStyle> pendingStyles;
        private int errorCode = 0;
        private String errorMessage;

        /**
         * The set is an EnumSet, so adding a style twice leaves one entry.
         */
        private RefreshContext addStyle(@NonNull RefreshStyle style) {
            pendingStyles.add(style);
            return this;
        }

        /**
         * Overwrites any earlier error; the message may be null and is handed to Resource.error as
         * stored.
         */
        public RefreshContext setError(int errorCode, @Nullable String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            return this;
        }

        private RefreshContext(long timestamp) {
            this.timestamp = timestamp;
            pendingStyles = EnumSet.noneOf(RefreshStyle.class);
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean hasStyle(@NonNull RefreshStyle style) {
            return pendingStyles.contains(style);
        }

        public boolean hasError() {
            return errorCode != 0;
        }

        /**
         * True while any style is pending. refresh treats this as busy, and a context created with
         * no style is idle from the start.
         */
        public boolean isActive() {
            return pendingStyles.size() > 0;
        }

        /**
         * Removing an absent style does nothing; the live set is returned, not a copy.
         */
        public Set<RefreshStyle> removeStyle(@NonNull RefreshStyle style) {
            pendingStyles.remove(style);
            return pendingStyles;
        }

        @Override
        public String toString() {
            return "ProbeContext{" +
                    "timestamp=" + timestamp +
                    ", styleSet=" + pendingStyles +
                    ", error=" + errorCode +
                    '}';
        }

        /**
         * CLOUD needs cloudEnabled, a client and a mode together, and PROBE needs a non-empty
         * list. Example: discovery on, cloud on with a null mode and two servers in the list gives
         * {DISCOVERY, PROBE}. A null or empty list adds no PROBE.
         */
        @NonNull
        public static RefreshContext fromArguments(@NonNull RefreshArguments arguments) {
            RefreshContext status = new RefreshContext(SystemClock.elapsedRealtime());

            if (arguments.discoveryEnabled) {
                status.addStyle(RefreshStyle.DISCOVERY);
            }

            if (arguments.cloudEnabled && arguments.braravikContext != null && arguments.mode != null) {
                status.addStyle(RefreshStyle.CLOUD);
            }

            if (arguments.serverList != null && arguments.serverList.size() > 0) {
                status.addStyle(RefreshStyle.PROBE);
            }
            return status;
        }
    }

    private final String tagName = "RefreshService";
    private final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    private final Context appContext;
    private final AppPreferences preferences;
    /**
     * One OobeInfo for the service's lifetime. Cloud success rewrites its instruction and link,
     * and every success and cancel result refers to this same instance.
     */
    private final OobeInfo instructionHolder;

    /**
     * Replaced by each accepted refresh; listeners compare their captured context with this field
     * to tell whether they still belong to the current run.
     */
    private RefreshContext refreshContext;
    private RequestTask cloudTask;
    private FeatureViewModel featureService;
    private LocalDiscoveryRunnable discoveryRunnable;
    private ProbeTask probeTask;
    /**
     * Arguments of the last accepted refresh, kept after it ends; used by the comparator check and
     * by getArguments.
     */
    private RefreshArguments arguments;

    private final RefreshArguments.RefreshArgumentsComparator argumentsComparator = new RefreshArguments.RefreshArgumentsComparator();

    public RefreshServiceImpl(Context context) {
        appContext = context;
        // Assumes the application context is a RemoteApp; the cast throws ClassCastException
        // otherwise.
        preferences = ((RemoteApp) context.getApplicationContext()).getAppPrefs();
        instructionHolder = new OobeInfo();
    }

    /**
     * Acts only while a context is active, stopping each part that exists and dropping its
     * reference. It removes no styles itself: the final cancel result comes from each part's own
     * cancel callback, provided its context is still current.
     */
    @Override
    public synchronized void cancel() {
        logger.trace("");
        if (refreshContext != null && refreshContext.isActive()) {
            if (discoveryRunnable != null) {
                discoveryRunnable.stop();
                discoveryRunnable = null;
            }

            if (probeTask != null) {
                probeTask.cancel();
                probeTask = null;
            }

            if (cloudTask != null) {
                cloudTask.cancel();
                cloudTask = null;
            }

            if (featureService != null) {
                featureService.stop();
                featureService = null;
            }
        } else {
            logger.trace("{} doCancel, skip due to already in idle", tagName);
        }
    }

    /**
     * With no handler the runnable runs inline before this returns; with one it is posted and runs
     * later on that handler's thread.
     */
    private static void onCaller(@Nullable Handler callerHandler, Runnable runnable) {
        if (callerHandler == null) {
            runnable.run();
        } else {
            callerHandler.post(runnable);
        }
    }

    @Override
    public synchronized void refresh(@NonNull final RefreshArguments arguments, @Nullable final RefreshCallback callback, @Nullable Handler callerHandler) {
        logger.trace("");

        if (refreshContext != null && refreshContext.isActive()) {
            logger.trace("{} doRefresh already in progress", tagName);

            // Example: an old forceRefresh of true and a new one of false gives 1, so the running
            // refresh is cancelled and this one starts. Any other pairing returns without calling
            // the new callback at all.
            if (argumentsComparator.compare(arguments, this.arguments) == 1) {
                // The context is replaced right after this, so cancel events of the old run that
                // arrive later fail their identity check.
                cancel();
            } else {
                return;
            }
        }

        this.arguments = arguments;
        refreshContext = RefreshContext.fromArguments(arguments);
        final RefreshContext context = refreshContext;
        // Loading is sent before any style starts, carrying the new timestamp and error 0.
        if (callback != null) {
            callback.onResult(Resource.loading(RefreshResult.ofSuccess(refreshContext.timestamp, arguments)));
        }

        // With no style selected, success follows loading at once and nothing is started. For
        // example, createCloudArgs without setCloudEnabled(true) and with no server list ends
        // here.
        if (!refreshContext.isActive()) {
            if (callback != null) {
                callback.onResult(Resource.success(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
            }
            return;
        }

        logger.trace("status:{}", refreshContext);


        // Styles start in the order discovery, cloud, probe. run is called directly on this thread
        // while the lock is held.
        if (refreshContext.hasStyle(RefreshStyle.DISCOVERY)) {
            if (callback != null) {
                callback.onStyleStarted(RefreshStyle.DISCOVERY);
            }

            discoveryRunnable = new LocalDiscoveryRunnable()
                    .setKey(arguments.probeKey)
                    .setCallerHandler(callerHandler)
                    .setListener(new LocalDiscoveryRunnable.LocalDiscoveryListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                            if (context != refreshContext) {
                                return;
                            }
                            // The last style to end decides the outcome. Example: cloud fails with
                            // result 6 while discovery is still running. The cloud branch records
                            // error 3, but DISCOVERY is still pending, so nothing is sent until
                            // this finish, which then reports error 3.
                            refreshContext.removeStyle(RefreshStyle.DISCOVERY);
                            logger.trace("status:{}", refreshContext);
                            if (!refreshContext.isActive()) {
                                if (callback != null) {
                                    if (refreshContext.hasError()) {
                                        callback.onResult(Resource.error(refreshContext.errorMessage, RefreshResult.ofError(refreshContext.timestamp, arguments, refreshContext.errorCode)));
                                    } else {
                                        callback.onResult(Resource.success(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (context != refreshContext) {
                                return;
                            }
                            refreshContext.removeStyle(RefreshStyle.DISCOVERY);
                            logger.trace("status:{}", refreshContext);
                            // Reports cancel only when this was the last style, even if an earlier
                            // error was recorded.
                            if (!refreshContext.isActive() && callback != null) {
                                callback.onResult(Resource.cancel(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
                            }
                        }

                        // Found servers are forwarded as they arrive, converted to ServerInfo,
                        // apart from the pending-style bookkeeping.
                        @Override
                        public void onServerFound(ServerBean serverBean) {
                            if (callback != null) {
                                callback.onServerAdded(ServerBeanConverter.toServerInfo(serverBean));
                            }
                        }
                    });
            discoveryRunnable.run();
        }

        // arguments.braravikContext is passed as is, even when it is null, as in discovery
        // arguments.
        if (arguments.skipCache) {
            // The feature fetch runs alongside the styles but is not one of them, so it never
            // holds a refresh open; cancel does stop it.
            featureService = FeatureViewModel.getInstance();
            featureService.fetchFeatures(arguments.braravikContext);
        }

        if (refreshContext.hasStyle(RefreshStyle.CLOUD)) {
            if (callback != null) {
                callback.onStyleStarted(RefreshStyle.CLOUD);
            }

            PolicyController policyManager = PolicyManager.getInstance();
            boolean isMyComputerEnabled = policyManager.isFeatureAllowed(73);
            cloudTask = new ServersTask.ServersTaskBuilder(arguments.braravikContext)
                    .setFlags(3)
                    .setLevel(isMyComputerEnabled ? ServersTask.Level.TWO : ServersTask.Level.ONE)
                    .setMode(arguments.mode)
                    .build();
            cloudTask.setTimeout(preferences.getConnectTimeout());

            cloudTask.setRetryLimit(preferences.getConnectTimeout());
            // The result is handed on on the caller's handler, as discovery and probe do.
            cloudTask.setListener(new BraravikTaskListener((task, result, isFinished) -> onCaller(callerHandler, () -> {
                logger.trace("braravik:srs_list, isFinished:{}. resultCode:{}", isFinished, result);
                // Drops results that arrive after a newer refresh has replaced the context.
                if (context != refreshContext) {
                    return;
                }

                // 2: success, 1: cancelled, anything else: error
                switch (result) {
                    case 2: {
                        // The cast relies on the task built above being a ServersTask.
                        final BraravikServersJson braravikServersJson = ((ServersTask) task).getServers();

                        // Owned and shared servers are converted separately, told apart by the
                        // second argument, then merged with owned servers first; a null list from
                        // either is skipped.
                        List<ServerInfo> myComputerServers = ServerListConverter.convertServers(braravikServersJson.getServers(), false);
                        List<ServerInfo> sharedComputerServers = ServerListConverter.convertServers(braravikServersJson.getSharedServers(), true);
                        OptionGroup optionGroup = ServerListConverter.buildOptionGroups(braravikServersJson.getServers(), braravikServersJson.getSharedServers(), braravikServersJson.getTags());

                        List<BraravikScheduleServerJson> braravikScheduleServerList = braravikServersJson.getSchedules();
                        List<ServerInfo> result2 = new ArrayList<>();
                        if (myComputerServers != null) {
                            result2.addAll(myComputerServers);
                        }
                        if (sharedComputerServers != null) {
                            result2.addAll(sharedComputerServers);
                        }

                        for (ServerInfo serverInfo : result2) {
                            serverInfo.setOnline(serverInfo.isServerOnline());
                        }

                        // Rewrites the shared instruction holder; a null oobe section sets both
                        // instruction and link to null.
                        final OobeInfo oobeInfo = OobeInfo.OobeInfoFactory.from(braravikServersJson.getOobe());
                        instructionHolder.setInstruction(oobeInfo == null ? null : oobeInfo.getInstruction())
                                .setLink(oobeInfo == null ? null : oobeInfo.getLink());
                        // The list is delivered before CLOUD is removed, so the callback receives
                        // servers before any final result.
                        if (callback != null) {
                            callback.onServerListReady(result2, braravikScheduleServerList, optionGroup);
                        }

                        // Only the cloud error branch records an error, so once cloud has
                        // succeeded the refresh can end only in success or cancel.
                        refreshContext.removeStyle(RefreshStyle.CLOUD);
                        logger.trace("braravik:srs_list, status:{}", refreshContext);

                        if (!refreshContext.isActive()) {
                            if (callback != null) {
                                callback.onResult(Resource.success(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
                            }
                        }
                    }
                    break;

                    case 1: {
                        // A cancelled cloud task records no error and delivers no list; it reports
                        // cancel only if it was the last style.
                        refreshContext.removeStyle(RefreshStyle.CLOUD);
                        logger.trace("braravik:srs_list, status:{}", refreshContext);
                        if (!refreshContext.isActive()) {
                            if (callback != null) {
                                callback.onResult(Resource.cancel(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
                            }
                        }
                    }

                    break;

                    default: {
                        // The task state may be null here, and the message is then empty.
                        TaskResult taskResult = task.getState();
                        refreshContext.setError(
                                BraravikResultMapper.toErrorCode(result),
                                taskResult == null ? "" : taskResult.summarize());
                        // Every error except 16 delivers an empty list with no schedule or groups.
                        // Example: result 7 maps to code 1 and sends an empty list, while result
                        // 16 maps to code 8 and sends no list.
                        if (16 != result) {
                            if (callback != null) {
                                callback.onServerListReady(new ArrayList<>(), null, null);
                            }
                        }
                        refreshContext.removeStyle(RefreshStyle.CLOUD);
                        logger.trace("braravik:srs_list, status:{}", refreshContext);
                        // If another style is still pending, its finish reports this error later,
                        // while its cancel reports cancel instead.
                        if (!refreshContext.isActive()) {
                            if (callback != null) {
                                callback.onResult(Resource.error(refreshContext.errorMessage,
                                        RefreshResult.ofError(refreshContext.timestamp, arguments, refreshContext.errorCode)));
                            }
                        }
                    }
                    break;
                }
            })));
            cloudTask.start();
        }

        // Probing uses the same key as discovery and the server list from the arguments.
        if (refreshContext.hasStyle(RefreshStyle.PROBE)) {
            if (callback != null) {
                callback.onStyleStarted(RefreshStyle.PROBE);
            }
            probeTask = new ProbeTask()
                    .setProbeKey(arguments.probeKey)
                    .setServerList(arguments.serverList)
                    .setCallerHandler(callerHandler)
                    .setListener(new ProbeTask.ProbeListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                            if (context != refreshContext) {
                                return;
                            }
                            // Same completion rule as discovery: the last style to end sends
                            // success, the recorded error, or cancel.
                            refreshContext.removeStyle(RefreshStyle.PROBE);
                            logger.trace("status:{}", refreshContext);
                            if (!refreshContext.isActive()) {
                                if (callback != null) {
                                    if (refreshContext.hasError()) {
                                        callback.onResult(Resource.error(refreshContext.errorMessage, RefreshResult.ofError(refreshContext.timestamp, arguments, refreshContext.errorCode)));
                                    } else {
                                        callback.onResult(Resource.success(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (context != refreshContext) {
                                return;
                            }
                            refreshContext.removeStyle(RefreshStyle.PROBE);
                            logger.trace("status:{}", refreshContext);
                            if (!refreshContext.isActive() && callback != null) {
                                callback.onResult(Resource.cancel(RefreshResult.ofInstruction(refreshContext.timestamp, arguments, instructionHolder)));
                            }
                        }

                        @Override
                        public void onServerFound(ServerBean serverBean) {
                            if (callback != null) {
                                // Probe hits go to onProbeServerAdded, separate from discovery's
                                // onServerAdded.
                                callback.onProbeServerAdded(ServerBeanConverter.toServerInfo(serverBean));
                            }
                        }
                    });
            probeTask.run();
        }

    }

    /**
     * Returns the last accepted arguments, even after that refresh has ended, and null before the
     * first refresh.
     */
    @Override
    public RefreshArguments getArguments() {
        return arguments;
    }
}
