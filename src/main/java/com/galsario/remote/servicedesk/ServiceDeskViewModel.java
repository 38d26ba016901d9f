/*
 * Turns service-desk requests into LiveData values of type Resource, and maps every failure to a
 * localized message plus a numeric code. Each fetch method checks that its LiveData is not already
 * LOADING, sets LOADING on the calling thread, starts a task and posts success or error from the
 * task's listener. Each schedule method builds an args object and hands it to a private start
 * method. The start method stores the args as the current conditions, installs a static worker
 * hook carrying the BraravikClient, enqueues a uniquely named one-time request with REPLACE and
 * attaches a forever observer that maps WorkInfo states into the same LiveData. The matching stop
 * method cancels that unique work and detaches the observer, so start and stop pair up for each
 * kind. A fetch call and a scheduled job of the same kind write one LiveData, so they share one
 * LOADING guard.
 */
package com.galsario.remote.servicedesk;

import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.json.BraravikAssistantJson;
import com.galsario.braravik.json.BraravikCallingCardJson;
import com.galsario.braravik.json.BraravikCallingCardListJson;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikChannelListJson;
import com.galsario.braravik.json.BraravikPermissionResultJson;
import com.galsario.braravik.json.BraravikPinInfoJson;
import com.galsario.braravik.json.BraravikRequestPermissionJson;
import com.galsario.braravik.json.BraravikSSListJson;
import com.galsario.braravik.json.BraravikSSServerInfoJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.braravik.task.src.CallingCardTask;
import com.galsario.braravik.task.src.ChannelListTask;
import com.galsario.braravik.task.src.NamedPairTask;
import com.galsario.braravik.task.src.FetchActionSsTask;
import com.galsario.braravik.task.src.FetchCallingCardListTask;
import com.galsario.braravik.task.src.FetchChannelTask;
import com.galsario.braravik.task.src.FetchPinInfoTask;
import com.galsario.braravik.task.src.PermissionTask;
import com.galsario.braravik.task.src.RequestPermissionTask;
import com.galsario.braravik.task.src.SendActionSsTask;
import com.galsario.braravik.task.src.SessionActionTask;
import com.galsario.braravik.task.src.SessionListTask;
import com.galsario.braravik.task.src.SessionServerInfoTask;
import com.galsario.braravik.task.src.SupportSessionTask;
import com.galsario.braravik.task.src.UpdateCallingCardTask;
import com.galsario.remote.AppResources;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.WebsocketConfig;
import com.galsario.remote.servicedesk.work.ChannelListWorker;
import com.galsario.remote.servicedesk.work.ChannelWork;
import com.galsario.remote.servicedesk.work.ConnectionState;
import com.galsario.remote.servicedesk.work.LogInfoWorker;
import com.galsario.remote.servicedesk.work.ServerInfoWorker;
import com.galsario.remote.servicedesk.work.SessionInfoWorker;
import com.galsario.remote.servicedesk.work.SessionLogWorkArgs;
import com.galsario.remote.servicedesk.work.SessionWork;
import com.galsario.remote.servicedesk.work.SessionWorkArgs;
import com.galsario.remote.servicedesk.work.SsListWorker;
import com.galsario.remote.servicedesk.work.TeamInfoWorkArgs;
import com.galsario.remote.servicedesk.work.WorkPayload;
import com.galsario.remote.servicedesk.work.WorkResult;
import com.galsario.remote.utils.work.ChainedWorkLiveData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one LiveData per service-desk request and fills it with a Resource: LOADING while a
 * request runs, then success or error. One-shot requests run a braravik task directly. The
 * channel-list, ss-list, session-info, server-info and log-info requests also have a WorkManager
 * path, where each observer can enqueue that job's next run itself.
 */
public class ServiceDeskViewModel extends ViewModel {
    /**
     * Unique work names, one per job kind. A job kind holds at most one request under its name, so
     * enqueueing with REPLACE supersedes the pending one, and cancelUniqueWork in a stop method
     * reaches whichever request of that kind is current.
     */
    private static final String SS_LIST_WORK = "ss_list";
    private static final String SS_INFO_WORK = "ss_info";
    private static final String SERVER_INFO_WORK = "server_info";
    private static final String LOG_INFO_WORK = "log_info";

    /**
     * Fallback polling period. getPollingMinutes takes the larger of this and the minimum below,
     * which is 10 minutes with these values, whenever the device policy gives no service-desk
     * interval or gives 0.
     */
    private static final long DEFAULT_PERIOD_MINUTES = 10L;
    private static final long DEFAULT_MIN_PERIOD_MINUTES = 3L;

    private static final long DEFAULT_RETRY_MINUTES = 10L;
    private static final long DEFAULT_MIN_RETRY_MINUTES = 3L;

    public static final long DEFAULT_TIMEOUT_MINUTES = 30L;
    public static final long MIN_TIMEOUT_MINUTES = 3L;

    /**
     * Codes carried inside error Resources, so observers can tell cases apart without reading the
     * message text. RESULT_OK is sent inside an error Resource for task states 0 and 7; see
     * postErrorResult and createSupportSession.
     */
    public static final int RESULT_OK = 0;
    /**
     * Code for server errors 40402, 40416 and 41416, shown with the not-found text. Its value
     * equals one of the server codes it covers.
     */
    public static final int ERROR_NOT_FOUND = 41416;
    /**
     * Code for server errors 40404 and 43404. The message for these is still the not-found text;
     * only the code tells them apart from ERROR_NOT_FOUND.
     */
    public static final int ERROR_TARGET_MISSING = 43404;
    /**
     * Only createSupportSession produces this code, for server error 40409. postErrorResult does
     * not list 40409 and gives it code 0.
     */
    public static final int ERROR_CONFLICT = 40409;
    /**
     * Code for task state 16 and for server error 41406. Both cases post the not-permitted text.
     */
    public static final int ERROR_NOT_PERMITTED = 41406;

    /**
     * SOURCE retention keeps this annotation in source only. It is dropped from the compiled class
     * and cannot be read by reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RetainSource {
    }

    private static final String CHANNEL_LIST_WORK = "channel_list";

    private ConnectionState periodicConditions;

    /**
     * Args of the last channel-list start that passed the guard. The observer reads the team id
     * and end delay from it for the repeat request, and the start guard compares new args to it by
     * equals. Null until the first scheduleChannelList call.
     */
    private TeamInfoWorkArgs channelListConditions;
    /**
     * Fetched from ChannelListWorker on the first start and kept, so the stop method can detach
     * the observer. It is null until then, which is why stopChannelListWork null-checks it.
     */
    private ChainedWorkLiveData channelListLiveData;

    /**
     * Current ss-list args. The channel id stored here has already been rewritten from "0" to
     * "private" by scheduleSsList.
     */
    private ChannelWork ssListConditions;
    private ChainedWorkLiveData ssListLiveData;

    /**
     * Current session-info args, read by the session-info observer for team id, session id and end
     * delay.
     */
    private SessionWork ssInfoConditions;
    private ChainedWorkLiveData sessionInfoLiveData;

    /**
     * Current server-info args, with the same role as the session-info conditions but for the
     * server-info chain.
     */
    private SessionWorkArgs serverInfoConditions;
    private ChainedWorkLiveData serverInfoLiveData;

    /**
     * Current log-info args, also exposed through getLogInfoConditions. Token, ttl and start time
     * in the repeat come from the latest result rather than from these args.
     */
    private SessionLogWorkArgs logInfoConditions;
    private ChainedWorkLiveData logInfoLiveData;
    private final Logger log = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Written by fetchChannelList and by channelListObserver. Both paths share one LOADING guard
     * and one last value.
     */
    public final MutableLiveData<Resource<List<ServiceDeskChannel>>> channelList = new MutableLiveData<>();

    /**
     * Written by fetchSsList, ssListObserver and stopSsListWork. The stop method always resets it
     * to success with null data.
     */
    public final MutableLiveData<Resource<ChannelRegistry>> ssList = new MutableLiveData<>();
    /**
     * Only createSupportSession writes here, and it uses its own error mapping rather than
     * postErrorResult.
     */
    public final MutableLiveData<Resource<BraravikActionSSJson>> ssCreate  = new MutableLiveData<>();

    public final MutableLiveData<Resource<SupportSession>> sessionInfo = new MutableLiveData<>();

    public final MutableLiveData<Resource<BraravikSSServerInfoJson>> serverInfo = new MutableLiveData<>();

    /**
     * Shared by every single-session action: close, comment, assist, delete, rename, take, release
     * and transfer. While any one of them is LOADING, a call to any other is dropped, not queued,
     * and the value that arrives does not say which action produced it.
     */
    public final MutableLiveData<Resource<BraravikActionSSJson>> ssAction = new MutableLiveData<>();
    public final MutableLiveData<Resource<ServiceDeskChannel>> channelInfo = new MutableLiveData<>();
    public final MutableLiveData<Resource<BraravikRequestPermissionJson>> requestPermission = new MutableLiveData<>();
    public final MutableLiveData<Resource<BraravikPermissionResultJson>> permissionResult = new MutableLiveData<>();

    public final MutableLiveData<Resource<BraravikCallingCardListJson>> callingCardList = new MutableLiveData<>();
    public final MutableLiveData<Resource<Integer>> callingCardDelete = new MutableLiveData<>();
    /**
     * Shared by createCallingCard and updateCallingCardStatus, so one LOADING guard covers both.
     * updateCallingCard writes callingCardUpdate instead.
     */
    public final MutableLiveData<Resource<CallingCard>> callingCard = new MutableLiveData<>();
    public final MutableLiveData<Resource<CallingCard>> callingCardUpdate = new MutableLiveData<>();
    public final MutableLiveData<Resource<BraravikPinInfoJson>> pinInfo = new MutableLiveData<>();
    /**
     * Written by the log-info observer and read back by scheduleLogInfo, which seeds the next
     * request's token, ttl and start time from its data.
     */
    public final MutableLiveData<Resource<SessionResult>> logInfo = new MutableLiveData<>();

    /**
     * Used only to resolve the message strings placed in error Resources.
     */
    private final Resources resources;

    private final WorkManager workManager;

    /**
     * A default builder sets no constraints. First requests use this; repeat requests copy the
     * constraints of the WorkInfo that just finished.
     */
    private final Constraints constraints = new Constraints.Builder().build();

    /**
     * There is no no-arg constructor, so the default ViewModelProvider factory cannot create this
     * class; a custom factory must pass both arguments.
     */
    public ServiceDeskViewModel(Resources resources, @androidx.annotation.NonNull WorkManager workManager) {
        this.resources = resources;
        this.workManager = workManager;
    }

    /**
     * Maps each WorkInfo of the channel-list chain onto channelList. RUNNING sets LOADING once. A
     * finish other than SUCCEEDED posts the mapped error from the worker's output Data. SUCCEEDED
     * posts the converted channels and may enqueue the next run. ENQUEUED and BLOCKED change
     * nothing.
     */
    private final Observer<WorkInfo> channelListObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            // A null WorkInfo is ignored: nothing is posted and no repeat is enqueued.
            if (workInfo == null) {
                return;
            }

            // Read before anything changes, so the RUNNING branch can skip a LOADING it would only
            // repeat.
            final Resource<List<ServiceDeskChannel>> currentResource = channelList.getValue();
            // Fetched afresh from the worker class for the repeat branch, instead of read from
            // channelListLiveData.
            final ChainedWorkLiveData liveData = ChannelListWorker.getChainedWorkLiveData(workManager);
            final WorkInfo.State workState = workInfo.getState();

            log.trace("ChannelListWorker-{} state:{}", workInfo.getId(), workState);

            // isFinished is true for SUCCEEDED, FAILED and CANCELLED. Only SUCCEEDED carries data;
            // FAILED and CANCELLED both go through the error path.
            if (workState.isFinished()) {
                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    // WorkResult unpacks the result state and the server error code from the
                    // output Data. postErrorResult maps these two to a message and a code.
                    final WorkResult result = WorkResult.fromData(workInfo.getOutputData());
                    postErrorResult(result.resultCode, result.errorJsonCode, channelList, result.errorMsg);
                    return;
                }

                // The result arrives inline in the Data payload or, when an extra id is set, as an
                // object fetched from ChannelListWorker by that id. The cast expects a
                // BraravikChannelListJson under that id.
                final WorkPayload<BraravikChannelListJson> outData = WorkPayload.fromData(workInfo.getOutputData(), BraravikChannelListJson.class);
                final BraravikChannelListJson channelListJson = outData.hasExtraId() ?
                        (BraravikChannelListJson) ChannelListWorker.takePendingResult(outData.extraId) : outData.payload;

                // postValue hands the value to the main thread. Any setValue made before that
                // delivery is overwritten once the posted value lands.
                channelList.postValue(Resource.success(ServiceDeskUtils.toChannels(channelListJson)));

                // A repeat needs stored args that report bounded, and then isPeriodicEnabled. That
                // method returns false, so as written this branch posts the data and returns
                // without enqueuing.
                if (channelListConditions != null && channelListConditions.isBounded()) {
                    if (!isPeriodicEnabled()) {
                        log.info("PeriodicConditions changed, cancel the channel-list polling work");
                        return;
                    }

                    // Only the team id goes into the repeat's Data. The BraravikClient reaches the
                    // new worker through the static hook that startChannelListWork installed.
                    final Data inData = ChannelListWorker.ChannelListArgs.toData(
                            new ChannelListWorker.ChannelListArgs.ChannelListArgsBuilder()
                                    .setTeamId(channelListConditions.teamId)
                                    .build()
                    );
                    // The repeat inherits the finished request's constraints. It waits
                    // getEndMillis, the end value fixed at schedule time, as its initial delay.
                    final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ChannelListWorker.class)
                            .setInputData(inData)
                            .setConstraints(workInfo.getConstraints())
                            .setInitialDelay(channelListConditions.getEndMillis(), TimeUnit.MILLISECONDS)
                            .build();
                    // The chained LiveData is pointed at the new id before the enqueue, so it is
                    // already tracking that id when WorkManager reports the first state.
                    liveData.observeWork(request.getId());
                    log.info("enqueue a repeat channel-list workRequest-{} with delay:{}ms",
                            request.getId(), channelListConditions.getEndMillis());
                    // REPLACE under the shared name means this repeat supersedes any channel-list
                    // request started meanwhile, and a later start supersedes this one the same
                    // way.
                    workManager.enqueueUniqueWork(CHANNEL_LIST_WORK, ExistingWorkPolicy.REPLACE, request);
                }
            } else if (workState == WorkInfo.State.RUNNING) {
                // LOADING is emitted only on entering RUNNING. Repeated RUNNING callbacks, or a
                // fetch that has already set LOADING, leave the value as it is.
                if (currentResource == null ||
                        currentResource.status != Resource.Status.LOADING) {
                    channelList.setValue(Resource.loading(null));
                }
            }
        }
    };

    /**
     * Same state mapping as channelListObserver, applied to ssList. On success the repeat carries
     * both team id and channel id.
     */
    private final Observer<WorkInfo> ssListObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo == null) {
                return;
            }
            final Resource<ChannelRegistry> currentResource = ssList.getValue();
            // Taken from SsListWorker for the repeat branch only; the RUNNING and error branches
            // do not use it.
            final ChainedWorkLiveData liveData = SsListWorker.getChainedWorkLiveData(workManager);

            final WorkInfo.State workState = workInfo.getState();

            log.trace("SsListWorker-{} state:{}", workInfo.getId(), workState);

            if (workState.isFinished()) {
                // Any finish but SUCCEEDED, cancellation included, posts an error built from the
                // worker's output Data.
                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    final WorkResult result = WorkResult.fromData(workInfo.getOutputData());
                    postErrorResult(result.resultCode, result.errorJsonCode, ServiceDeskViewModel.this.ssList, result.errorMsg);
                    return;
                }

                final WorkPayload<BraravikSSListJson> outData = WorkPayload.fromData(workInfo.getOutputData(), BraravikSSListJson.class);
                // Inline payload or, with an extra id, the object SsListWorker holds under that
                // id, cast to BraravikSSListJson.
                final BraravikSSListJson ssListMsg = outData.hasExtraId() ?
                        (BraravikSSListJson) SsListWorker.takePendingResult(outData.extraId) : outData.payload;

                // toSessionList converts the raw list JSON into the ChannelRegistry that ssList
                // observers receive.
                ssList.postValue(Resource.success(ServiceDeskUtils.toSessionList(ssListMsg)));

                //enqueue repeating ss-list workRequest
                if (ssListConditions != null && ssListConditions.isBounded()) {
                    if (!isPeriodicEnabled()) {
                        log.info("PeriodicConditions changed, cancel the ss-list polling work");
                        return;
                    }

                    // The stored channel id is used here, so a list first scheduled with "0"
                    // repeats with "private".
                    final Data inData = SsListWorker.SsListArgs.toInputData(
                            new SsListWorker.SsListArgs.SsListArgsBuilder()
                                    .setTeamId(ssListConditions.teamId)
                                    .setChannelId(ssListConditions.channelId)
                                    .build()
                    );
                    // Repeat delay and constraints come from the stored args and from the finished
                    // WorkInfo, not from the constraints field used for first requests.
                    final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SsListWorker.class)
                            .setInputData(inData)
                            .setConstraints(workInfo.getConstraints())
                            .setInitialDelay(ssListConditions.getEndMillis(), TimeUnit.MILLISECONDS)
                            .build();
                    liveData.observeWork(request.getId());
                    log.info("enqueue a repeat ss-list workRequest-{} with delay:{}ms",
                            request.getId(), ssListConditions.getEndMillis());
                    // The same unique name as startSsListWork, so a manual restart and a repeat
                    // never both stay pending.
                    workManager.enqueueUniqueWork(SS_LIST_WORK,
                            ExistingWorkPolicy.REPLACE,
                            request);

                }
            } else if (workState == WorkInfo.State.RUNNING) {
                if (currentResource == null ||
                        currentResource.status != Resource.Status.LOADING) {
                    ssList.setValue(Resource.loading(null));
                }
            }
        }
    };

    /**
     * Session-info counterpart of the list observers. Success posts ServiceDeskUtils.toSession of
     * the JSON, and a repeat keeps team id and session id.
     */
    private final Observer<WorkInfo> sessionInfoObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo == null) {
                return;
            }
            final Resource<SupportSession> currentResource = sessionInfo.getValue();
            final ChainedWorkLiveData liveData = SessionInfoWorker.getChainedWorkLiveData(workManager);

            final WorkInfo.State workState = workInfo.getState();

            log.trace("SessionInfoWorker-{} state:{}", workInfo.getId(), workState);

            if (workState.isFinished()) {
                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    final WorkResult result = WorkResult.fromData(workInfo.getOutputData());
                    // Errors go to sessionInfo through the shared mapping; the session id does not
                    // appear in the posted error.
                    postErrorResult(result.resultCode, result.errorJsonCode, ServiceDeskViewModel.this.sessionInfo, result.errorMsg);
                    return;
                }

                final WorkPayload<BraravikSupportSessionJson> outData = WorkPayload.fromData(workInfo.getOutputData(), BraravikSupportSessionJson.class);
                // An extra id means the session JSON is fetched from SessionInfoWorker by that id
                // instead of read from the Data.
                final BraravikSupportSessionJson ssInfo = outData.hasExtraId() ?
                        (BraravikSupportSessionJson) SessionInfoWorker.takePendingResult(outData.extraId) : outData.payload;
                sessionInfo.postValue(Resource.success(ServiceDeskUtils.toSession(ssInfo)));

                //enqueue repeating ss-info workRequest
                if (ssInfoConditions != null && ssInfoConditions.isBounded()) {
                    if (!isPeriodicEnabled()) {
                        log.info("PeriodicConditions changed, cancel the ss-info polling work");
                        return;
                    }

                    // Only the team and session ids carry over; the client comes again from the
                    // static hook.
                    final Data inData = SessionInfoWorker.SessionInfoArgs.toInputData(
                            new SessionInfoWorker.SessionInfoArgs.SessionInfoArgsBuilder()
                                    .setTeamId(ssInfoConditions.teamId)
                                    .setSessionId(ssInfoConditions.sessionId)
                                    .build()
                    );
                    final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SessionInfoWorker.class)
                            .setInputData(inData)
                            .setConstraints(workInfo.getConstraints())
                            .setInitialDelay(ssInfoConditions.getEndMillis(), TimeUnit.MILLISECONDS)
                            .build();
                    liveData.observeWork(request.getId());
                    log.info("enqueue a repeat ss-info workRequest-{} with delay:{}ms",
                            request.getId(), ssInfoConditions.getEndMillis());
                    // REPLACE on SS_INFO_WORK ties the repeat to the same name that
                    // stopSessionInfoWork cancels.
                    workManager.enqueueUniqueWork(SS_INFO_WORK,
                            ExistingWorkPolicy.REPLACE,
                            request);

                }
            } else if (workState == WorkInfo.State.RUNNING) {
                if (currentResource == null ||
                        currentResource.status != Resource.Status.LOADING) {
                    sessionInfo.setValue(Resource.loading(null));
                }
            }
        }
    };

    /**
     * Server-info counterpart. Success posts the JSON unconverted, and the repeat branch enqueues
     * without an info log.
     */
    private final Observer<WorkInfo> serverInfoObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo == null) {
                return;
            }

            final Resource<BraravikSSServerInfoJson> currentResource = serverInfo.getValue();
            final ChainedWorkLiveData liveData = ServerInfoWorker.getChainedWorkLiveData(workManager);
            final WorkInfo.State workState = workInfo.getState();

            log.trace("SessionServerInfoWorker-{} state:{}", workInfo.getId(), workState);

            if (workState.isFinished()) {
                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    final WorkResult result = WorkResult.fromData(workInfo.getOutputData());
                    // Same error path as the other observers, targeting serverInfo.
                    postErrorResult(result.resultCode, result.errorJsonCode, serverInfo, result.errorMsg);
                    return;
                }

                final WorkPayload<BraravikSSServerInfoJson> outData = WorkPayload.fromData(workInfo.getOutputData(), BraravikSSServerInfoJson.class);
                // With an extra id, the object is fetched from ServerInfoWorker and cast to
                // BraravikSSServerInfoJson.
                final BraravikSSServerInfoJson ssServerInfo = outData.hasExtraId() ?
                        (BraravikSSServerInfoJson) ServerInfoWorker.takePendingResult(outData.extraId) : outData.payload;
                serverInfo.postValue(Resource.success(ssServerInfo));

                // Same bounded and periodic checks as the other observers; with isPeriodicEnabled
                // returning false, no repeat is enqueued.
                if (serverInfoConditions != null && serverInfoConditions.isBounded()) {
                    if (!isPeriodicEnabled()) {
                        log.info("PeriodicConditions changed, cancel the server-info polling work");
                        return;
                    }

                    final Data inData = ServerInfoWorker.ServerInfoArgs.toInputData(
                            new ServerInfoWorker.ServerInfoArgs.ServerInfoArgsBuilder()
                                    .setTeamId(serverInfoConditions.teamId)
                                    .setSessionId(serverInfoConditions.sessionId)
                                    .build()
                    );
                    // The repeat waits the stored end delay and keeps the constraints of the
                    // request that just succeeded.
                    final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServerInfoWorker.class)
                            .setInputData(inData)
                            .setConstraints(workInfo.getConstraints())
                            .setInitialDelay(serverInfoConditions.getEndMillis(), TimeUnit.MILLISECONDS)
                            .build();
                    liveData.observeWork(request.getId());
                    workManager.enqueueUniqueWork(SERVER_INFO_WORK,
                            ExistingWorkPolicy.REPLACE,
                            request);

                }
            } else if (workState == WorkInfo.State.RUNNING) {
                if (currentResource == null ||
                        currentResource.status != Resource.Status.LOADING) {
                    serverInfo.setValue(Resource.loading(null));
                }
            }
        }
    };

    /**
     * Log-info counterpart. The success value feeds the repeat request, so the next run continues
     * with the token returned by the previous one.
     */
    private final Observer<WorkInfo> logInfoObserver = new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
            if (workInfo == null) {
                return;
            }
            final Resource<SessionResult> currentResource = logInfo.getValue();
            final ChainedWorkLiveData liveData = LogInfoWorker.getChainedWorkLiveData(workManager);
            final WorkInfo.State workState = workInfo.getState();

            log.trace("LogInfoWorker-{} state:{}", workInfo.getId(), workState);

            if (workState.isFinished()) {
                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    final WorkResult result = WorkResult.fromData(workInfo.getOutputData());
                    // Failures post to logInfo. Because the error Resource carries no data, the
                    // next scheduleLogInfo seeds token and times with defaults.
                    postErrorResult(result.resultCode, result.errorJsonCode, logInfo, result.errorMsg);
                    return;
                }

                // SessionResult is read directly from the payload, or fetched by extra id, with no
                // conversion step.
                final WorkPayload<SessionResult> outData = WorkPayload.fromData(workInfo.getOutputData(), SessionResult.class);
                final SessionResult result = outData.hasExtraId() ?
                        (SessionResult) LogInfoWorker.takePendingResult(outData.extraId) : outData.payload;

                // This success value is what scheduleLogInfo reads back for startTime, tokenTtl
                // and token.
                logInfo.postValue(Resource.success(result));

                if (logInfoConditions != null && logInfoConditions.isBounded()) {
                    if (!isPeriodicEnabled()) {
                        log.info("PeriodicConditions changed, cancel the log-info polling work");
                        return;
                    }

                    // The repeat carries token, ttl and start time from the result just received.
                    // Both log-time bounds become empty strings, and the type is forced to 1, the
                    // only type scheduleLogInfo allows to poll.
                    final Data inData = LogInfoWorker.LogInfoArgs.toData(
                            new LogInfoWorker.LogInfoArgs.LogInfoArgsBuilder()
                                    .setTeamId(logInfoConditions.teamId)
                                    .setSessionId(logInfoConditions.sessionId)
                                    .setTokenTtl(result.tokenTtl)
                                    .setStartTime(result.startTime)
                                    .setToken(result.token)
                                    .setEndLogTime("")
                                    .setStartLogTime("")
                                    .setType(1)
                                    .build()
                    );
                    // The delay comes from the stored args and the constraints from the finished
                    // WorkInfo, as in the other repeats.
                    final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LogInfoWorker.class)
                            .setInputData(inData)
                            .setConstraints(workInfo.getConstraints())
                            .setInitialDelay(logInfoConditions.getEndMillis(), TimeUnit.MILLISECONDS)
                            .build();
                    liveData.observeWork(request.getId());
                    workManager.enqueueUniqueWork(LOG_INFO_WORK,
                            ExistingWorkPolicy.REPLACE,
                            request);

                }
            } else if (workState == WorkInfo.State.RUNNING) {
                if (currentResource == null ||
                        currentResource.status != Resource.Status.LOADING) {
                    logInfo.setValue(Resource.loading(null));
                }
            }
        }
    };


    /**
     * Start a braravik-task to fetch the permission result of a request,
     * whose result will be posted to 'permissionResult'
     */
    public void fetchPermissionResult(BraravikClient context, int teamId, int sessionId, int requestId) {
        // A call made while an earlier permission fetch is LOADING is dropped. The caller gets no
        // signal, and the earlier result stands when it arrives.
        final Resource<BraravikPermissionResultJson> oldResult = permissionResult.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        // setValue makes LOADING visible at once on the calling thread, before the task can post
        // anything from its own thread.
        permissionResult.setValue(Resource.loading(null));
        // This listener is a plain lambda, not wrapped in BraravikTaskListener. State 2 is
        // success, state 31 gives a synthetic result, and every other state goes to
        // postErrorResult.
        new PermissionTask(context, teamId, sessionId, requestId)
                .startWithListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2:
                            final BraravikPermissionResultJson result = ((PermissionTask) braravikTask)
                                    .getPermissionResult();
                            permissionResult.postValue(Resource.success(result));
                            break;

                        case 31:
                            // this state is reported as a result of 0
                            final BraravikPermissionResultJson result2 = new BraravikPermissionResultJson();
                            result2.setResult(0);
                            permissionResult.postValue(Resource.success(result2));
                            break;

                        default:
                            // postErrorResult turns states 0 and 7 into RESULT_OK and state 16
                            // into ERROR_NOT_PERMITTED. All of these still arrive as error
                            // Resources.
                            postErrorResult(state, braravikTask.getState().getErrorCode(), permissionResult, braravikTask.getState().getMessage());
                            break;
                    }
                });
    }

    /**
     * Schedule the session info work, whose result will be posted to 'sessionInfo'
     */
    @androidx.annotation.UiThread
    public void scheduleSessionInfo(BraravikClient context, int teamId, int sessionId, long delay, @androidx.annotation.NonNull TimeUnit unit) {
        // Example: delay 2 with SECONDS gives startMillis 2000. With isPeriodicEnabled false, the
        // end is 0 minutes, so only the first request is enqueued.
        final boolean periodicEnabled = isPeriodicEnabled();
        final SessionWork condition = new SessionWork.Builder()
                .setBraravikContext(context)
                .setTeamId(teamId)
                .setSessionId(sessionId)
                .withStartMillis(unit.toMillis(delay))
                .withEndMillis(periodicEnabled? getPollingMinutes() : 0, TimeUnit.MINUTES)
                .build();
        // Passes through the start guard: identical args while sessionInfo is LOADING are ignored,
        // and different args replace the running chain.
        startSessionInfoWork(condition);
    }

    /**
     * Start a braravik-task on the specified SS by sessionId,
     * whose result will be posted to 'ssAction'
     *
     * @param sessionId the session to act on
     */
    @androidx.annotation.UiThread
    public void fetchSessionAction(BraravikClient context, int teamId, int sessionId) {
        // The guard is on ssAction, so a close is dropped while any other session action is still
        // LOADING.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        // close yields the same action JSON type as the other ssAction calls, so observers must
        // track which action they started.
        SessionActionTask.close(context, teamId, sessionId)
                .startWithListener(new BraravikTaskListener((task, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((SessionActionTask) task).getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        // Default is the last case, so no break is needed. Every state other than
                        // 2 is mapped by postErrorResult.
                        default: {
                            postErrorResult(state, task.getState().getErrorCode(), ssAction, task.getState().getMessage());
                        }
                    }
                }));
    }

    public void updateCallingCard(BraravikClient braravikContext, int teamId, String channelId, String name, String download, String assigneeId) {
        // Guarded on callingCardUpdate, which is separate from callingCard, so an update can run
        // alongside a create or a status change.
        final Resource<CallingCard> oldResult = callingCardUpdate.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        callingCardUpdate.setValue(Resource.loading(null));


        // teamId is sent as a string. download goes into the first-name field, assigneeId into the
        // last-name field, and priority is fixed at 1.
        new UpdateCallingCardTask.Builder(braravikContext, String.valueOf(teamId), channelId, name)
                .setFirstName(download)
                .setLastName(assigneeId)
                .setPriority(1)
                .build()
                .startWithListener(new BraravikTaskListener((task, state, end) -> {
                    switch (state) {
                        case 2:
                            final BraravikCallingCardJson result = ((UpdateCallingCardTask) task)
                                    .getCallingCardJson();
                            // CallingCard.fromJson converts the card JSON before observers see it.
                            callingCardUpdate.postValue(Resource.success(CallingCard.fromJson(result)));
                            break;

                        default: {
                            postErrorResult(state, task.getState().getErrorCode(), callingCardUpdate, task.getState().getMessage());
                        }
                            break;
                    }
                }));
    }

    /**
     * Start a braravik-task to post a short string as a comment to the specified SS by sessionId,
     * whose result will be posted to 'ssAction'
     *
     * @param sessionId the session to apply comment
     */
    @androidx.annotation.UiThread
    public void addSessionComment(BraravikClient context, int teamId, int sessionId, String comment) {
        // Same shared ssAction guard as the other session actions.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        // The comment string is passed to the task unchanged; nothing here checks for null or
        // empty text.
        SessionActionTask.comment(context, teamId, sessionId, comment)
                .startWithListener(new BraravikTaskListener((task, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((SessionActionTask) task).getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        default: {
                            postErrorResult(state, task.getState().getErrorCode(), ssAction, task.getState().getMessage());
                        }
                    }
                }));
    }

    /**
     * Schedule the ss-list work, whose result will be posted to 'ssList'
     *
     * @param teamId
     * @param unit
     */
    @androidx.annotation.UiThread
    public void scheduleSsList(BraravikClient context, int teamId, String channelId, long delay, @androidx.annotation.NonNull TimeUnit unit) {
        // Read once, before the args are built, so the end delay reflects the periodic setting at
        // call time.
        final boolean periodicEnabled = isPeriodicEnabled();

        // "0" is rewritten to "private" before it goes into the args, so the equality guard and
        // every repeat see "private". createSupportSession maps the other way, sending a home
        // channel as "0".
        if ("0".equals(channelId)) {
            channelId = "private";
        }

        // Example: delay 500 with MILLISECONDS gives startMillis 500; the end is 0 minutes while
        // isPeriodicEnabled returns false.
        final ChannelWork condition = new ChannelWork.Builder()
                .setBraravikContext(context)
                .setTeamId(teamId)
                .setChannelId(channelId)
                .withStartMillis(unit.toMillis(delay))
                .withEndMillis(periodicEnabled? getPollingMinutes() : 0, TimeUnit.MINUTES)
                .build();
        startSsListWork(condition);
    }

    /**
     * Fetch the specified channel, whose result will be post to 'channelInfo'
     *
     * @param teamId    teamId of the specified channel
     * @param channelId id of the specified channel
     */
    @androidx.annotation.UiThread
    public void fetchChannel(BraravikClient context, int teamId, int channelId) {
        // Drops the call while channelInfo is LOADING, whatever channel the running fetch is for.
        Resource<ServiceDeskChannel> oldResult = channelInfo.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        channelInfo.setValue(Resource.loading(null));
        // channelId stays an int here, unlike the string channel ids used by the ss-list and
        // calling-card calls.
        new FetchChannelTask(context, teamId, channelId, true, false)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikChannelJson result = ((FetchChannelTask) braravikTask).getChannelJson();
                            // toChannel converts the single channel JSON into the
                            // ServiceDeskChannel that observers receive.
                            channelInfo.postValue(Resource.success(ServiceDeskUtils.toChannel(result)));
                            break;
                        }
                        default: {
                            postErrorResult(state, braravikTask.getState().getErrorCode(), channelInfo, braravikTask.getState().getMessage());
                            break;
                        }
                    }
                }));

    }

    /**
     * Schedule the session server info work, whose result will be posted to 'serverInfo'
     */
    @androidx.annotation.UiThread
    public void scheduleServerInfo(BraravikClient context, int teamId, int sessionId, long delay, @androidx.annotation.NonNull TimeUnit unit) {
        // Read once so the end minutes are fixed in the args. The observer later checks
        // isPeriodicEnabled again before any repeat.
        final boolean periodicEnabled = isPeriodicEnabled();
        final SessionWorkArgs condition = new SessionWorkArgs.SessionWorkArgsBuilder()
                .setBraravikContext(context)
                .setTeamId(teamId)
                .setSessionId(sessionId)
                .withStartMillis(unit.toMillis(delay))
                .withEndMillis(periodicEnabled? getPollingMinutes() : 0, TimeUnit.MINUTES)
                .build();
        // The start guard compares these args by equals with the stored server-info conditions.
        startServerInfoWork(condition);
    }

    /**
     * Start a braravik-task to assign Tech to a already-created-session,
     * whose result will be post to 'ssAction'
     */
    @androidx.annotation.UiThread
    public void setTechnicians(BraravikClient context, int teamId, int sessionId, int tech2Id, int tech3Id) {
        // Assigning technicians shares the ssAction guard with every other session action.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));

        // Both assistant slots get mode 1. tech2Id and tech3Id are passed unchanged, with no range
        // check here.
        final BraravikAssistantJson assistantMsg = new BraravikAssistantJson();
        assistantMsg.id1 = tech2Id;
        assistantMsg.mode1 = 1;
        assistantMsg.id2 = tech3Id;
        assistantMsg.mode2 = 1;

        SessionActionTask.assist(context, teamId, sessionId, assistantMsg)
                .startWithListener(new BraravikTaskListener((task, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((SessionActionTask) task).getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        default: {
                            postErrorResult(state, task.getState().getErrorCode(), ssAction, task.getState().getMessage());
                        }
                    }
                }));
    }

    /**
     * Start a braravik-task on a already-created-session,
     * whose result will be post to 'ssAction'
     */
    @androidx.annotation.UiThread
    public void stopSession(BraravikClient context, int teamId, int sessionId) {
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        // The delete factory of SessionActionTask is used; the result is the same action JSON
        // posted to ssAction.
        SessionActionTask.delete(context, teamId, sessionId)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson result = ((SessionActionTask) braravikTask).getActionSs();
                            ssAction.postValue(Resource.success(result));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), ssAction, braravikTask.getState().getMessage());
                            break;
                    }
                }));
    }

    /**
     * Returns the args of the last log-info start that passed the guard, or null before any.
     * Callers receive the same object the observer reads.
     */
    public SessionLogWorkArgs getLogInfoConditions() {
        return logInfoConditions;
    }

    /**
     * Schedule the session log info work, whose result will be posted to 'logInfo'.
     * Only type 1 may be periodic.
     */
    @androidx.annotation.UiThread
    public void scheduleLogInfo(int type, BraravikClient context, int teamId, int sessionId, long delay, @androidx.annotation.NonNull TimeUnit unit, String startLogTime, String endTLogime) {
        // isPeriodic needs type 1 and isPeriodicEnabled. The latter returns false, so the end
        // minutes are 0 for every type.
        final boolean isPeriodic = (type == 1 && isPeriodicEnabled());

        // Token, ttl and start time are seeded from the last logInfo data. With no data they start
        // as 0, 0 and an empty string; that covers the first call, a LOADING or error value, and a
        // reset to success with null.
        final Resource<SessionResult> oldResource = logInfo.getValue();
        long startTime = 0L;
        long ttl = 0L;
        String token = "";
        if (oldResource != null && oldResource.data != null) {
            startTime = oldResource.data.startTime;
            ttl = oldResource.data.tokenTtl;
            token = oldResource.data.token;
        }

        // endTLogime feeds setEndLogTime and startLogTime feeds setStartLogTime. The type is
        // stored so startLogInfoWork can forward it to the worker.
        final SessionLogWorkArgs condition = new SessionLogWorkArgs.SessionLogWorkArgsBuilder()
                .setBraravikContext(context)
                .setTeamId(teamId)
                .setSessionId(sessionId)
                .setEndLogTime(endTLogime)
                .setStartLogTime(startLogTime)
                .setStartTime(startTime)
                .setTokenTtl(ttl)
                .setToken(token)
                .setType(type)
                .withStartMillis(unit.toMillis(delay))
                .withEndMillis(isPeriodic ? getPollingMinutes() : 0, TimeUnit.MINUTES)
                .build();
        // Identical args while logInfo is LOADING are ignored by the start guard. Because the
        // carried-over token takes part in the args, a new token makes the args differ.
        startLogInfoWork(condition);
    }

    /**
     * Fetch the sessions of a specified channel, whose result will be post to 'ssList'
     *
     * @param channelId channel
     */
    @androidx.annotation.UiThread
    public void fetchSsList(BraravikClient context, int teamId, String channelId) {
        // Shares the ssList guard with the ss-list work, so a fetch is dropped while a scheduled
        // list run is RUNNING.
        final Resource<ChannelRegistry> oldResult = ssList.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssList.setValue(Resource.loading(null));

        // Same "0" to "private" rewrite as scheduleSsList, applied before the task is built.
        if ("0".equals(channelId)) {
            channelId = "private";
        }

        // Unlike the other listeners, this one returns until end is true, so only the final
        // callback is mapped.
        new SessionListTask(context, teamId, channelId)
                .startWithListener(((braravikTask, state, end) -> {
                    if (!end) {
                        return;
                    }
                    switch (state) {
                        case 2: {
                            final BraravikSSListJson result = ((SessionListTask) braravikTask).getList();
                            ssList.postValue(Resource.success(ServiceDeskUtils.toSessionList(result)));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), ssList, braravikTask.getState().getMessage());
                            break;
                    }

                }));
    }

    /**
     * Stop ss-list repeated refreshing
     */
    @androidx.annotation.UiThread
    public void stopSsListWork() {
        log.debug("stopSsListWork");
        // Cancelling comes first, so no new ss-list request stays pending. Detaching the observer
        // afterwards keeps a late WorkInfo from writing into ssList.
        workManager.cancelUniqueWork(SS_LIST_WORK);
        if (ssListLiveData != null) {
            ssListLiveData.removeObserver(ssListObserver);
            ssListLiveData.clear();
        }
        // Unlike the other stop methods, this one always resets ssList to success with null data,
        // so observers must accept a null list.
        ssList.setValue(Resource.success(null));
    }

    /**
     * Start a braravik-task to fetch the specified SS by sessionId,
     * whose result will be post to 'sessionInfo'
     *
     * @param sessionId the session to acquire
     */
    @androidx.annotation.UiThread
    public void fetchSessionInfo(BraravikClient context, int teamId, int sessionId) {
        // Shares the sessionInfo guard with the session-info work.
        final Resource<SupportSession> oldResult = sessionInfo.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        sessionInfo.setValue(Resource.loading(null));
        // On success the JSON goes through toSession, the same conversion the work path uses.
        new SupportSessionTask(context, teamId, sessionId)
                .startWithListener(new BraravikTaskListener(((braravikTask, state, end) -> {
                    switch (state) {
                        case 2:
                            final BraravikSupportSessionJson result =
                                    ((SupportSessionTask) braravikTask).getSupportSession();
                            sessionInfo.postValue(Resource.success(ServiceDeskUtils.toSession(result)));
                            break;

                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), sessionInfo, braravikTask.getState().getMessage());
                            break;
                    }
                })));
    }

    /**
     * Stop a repeated session info work.
     */
    @androidx.annotation.UiThread
    public void stopSessionInfoWork(boolean reset) {
        // With reset false, sessionInfo keeps its last value. That value may still be LOADING if
        // the stop came while the work was running, and a LOADING value also blocks
        // fetchSessionInfo.
        workManager.cancelUniqueWork(SS_INFO_WORK);
        if (sessionInfoLiveData != null) {
            sessionInfoLiveData.removeObserver(sessionInfoObserver);
            sessionInfoLiveData.clear();
        }
        if (reset) {
            sessionInfo.setValue(Resource.success(null));
        }
    }

    /**
     * Stop a repeated session server info work.
     */
    @androidx.annotation.UiThread
    public void stopServerInfoWork(boolean reset) {
        // Same order as the other stops: cancel the unique work, then detach and clear. With reset
        // false, a LOADING serverInfo stays LOADING and blocks fetchServerInfo.
        workManager.cancelUniqueWork(SERVER_INFO_WORK);
        if (serverInfoLiveData != null) {
            serverInfoLiveData.removeObserver(serverInfoObserver);
            serverInfoLiveData.clear();
        }
        if (reset) {
            serverInfo.setValue(Resource.success(null));
        }
    }

    /**
     * Start a braravik-task to fetch a server info,
     * whose result will be post to 'serverInfo'
     *
     * @param sessionId id of the specified session
     */
    @androidx.annotation.UiThread
    public void fetchServerInfo(BraravikClient context, int teamId, int sessionId) {
        // Drops the call while serverInfo is LOADING from either a fetch or a running scheduled
        // job.
        final Resource<BraravikSSServerInfoJson> oldResult = serverInfo.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        serverInfo.setValue(Resource.loading(null));
        new SessionServerInfoTask(context, teamId, sessionId)
                .startWithListener(new BraravikTaskListener(((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikSSServerInfoJson result = ((SessionServerInfoTask) braravikTask)
                                    .getServerInfo();
                            // Posted unconverted, exactly as the server-info work path posts it.
                            serverInfo.postValue(Resource.success(result));
                            break;
                        }
                        default: {
                            postErrorResult(state, braravikTask.getState().getErrorCode(), serverInfo, braravikTask.getState().getMessage());
                            break;
                        }
                    }
                })));
    }



    /**
     * @param channelId channelID to acquire the calling card
     */
    public void fetchCallingCardList(BraravikClient context, int teamId, String channelId) {
        // teamId is converted to a string for the task; channelId is passed through as given.
        Resource<BraravikCallingCardListJson> oldResult = callingCardList.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        callingCardList.setValue(Resource.loading(null));
        new FetchCallingCardListTask(context, String.valueOf(teamId), channelId)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikCallingCardListJson result = ((FetchCallingCardListTask) braravikTask)
                                    .getCallingCardListJson();
                            // The list JSON is posted without conversion into app types.
                            callingCardList.postValue(Resource.success(result));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), callingCardList, braravikTask.getState().getMessage());
                            break;
                    }
                }));
    }

    public void deleteCallingCard(BraravikClient context, int teamId, int cardId) {
        // Deletes are guarded on their own LiveData, so a delete can run while a create or update
        // is LOADING.
        Resource<Integer> oldResult = callingCardDelete.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        callingCardDelete.setValue(Resource.loading(null));
        // Team id and card id are both sent as strings.
        new NamedPairTask(context, String.valueOf(teamId), String.valueOf(cardId))
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    // Only state 2 counts as success, and the posted value is the caller's cardId
                    // rather than data from the task. Every other state, 0 and 7 included, goes to
                    // postErrorResult.
                    if (state == 2) {
                        callingCardDelete.postValue(Resource.success(cardId));
                    } else {
                        postErrorResult(state, braravikTask.getState().getErrorCode(), callingCardDelete, braravikTask.getState().getMessage());
                    }
                }));
    }

    public void fetchPinInfo(BraravikClient context, String target, int category) {
        // Drops the call while a previous pin lookup is LOADING, even for a different target.
        Resource<BraravikPinInfoJson> oldResult = pinInfo.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        pinInfo.setValue(Resource.loading(null));
        // category is turned into a string and passed before target, the reverse of this method's
        // parameter order.
        new FetchPinInfoTask(context, String.valueOf(category), target)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    if (state == 2) {
                        final BraravikPinInfoJson result = ((FetchPinInfoTask)braravikTask).getPinInfoJson();
                        pinInfo.postValue(Resource.success(result));
                    } else {
                        postErrorResult(state, braravikTask.getState().getErrorCode(), pinInfo, braravikTask.getState().getMessage());
                    }
                }));
    }


    public void updateCallingCardStatus(BraravikClient context, int teamId, int cardId, int status) {
        // Shares the callingCard guard with createCallingCard.
        Resource<CallingCard> oldResult = callingCard.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        callingCard.setValue(Resource.loading(null));
        // The new status goes to the builder's level setter; team id and card id go in as strings.
        new CallingCardTask.Builder(context, String.valueOf(teamId), String.valueOf(cardId))
                .level(status)
                .build()
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    // Success converts the returned card with CallingCard.fromJson, as
                    // createCallingCard does.
                    if (state == 2) {
                        BraravikCallingCardJson result = ((CallingCardTask) braravikTask).getCard();
                        callingCard.postValue(Resource.success(CallingCard.fromJson(result)));
                    } else {
                        postErrorResult(state, braravikTask.getState().getErrorCode(), callingCard, braravikTask.getState().getMessage());
                    }
                }));
    }

    public void createCallingCard(BraravikClient context, int teamId, int cardId,
                                  String name, String applicationName, String techId) {
        // Dropped while callingCard is LOADING from either a create or a status update.
        Resource<CallingCard> oldResult = callingCard.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        callingCard.setValue(Resource.loading(null));
        // name goes into the email field, applicationName into the name field and techId into the
        // phone field; cardId is also sent, as a string.
        new CallingCardTask.Builder(context, String.valueOf(teamId), String.valueOf(cardId))
                .email(name)
                .name(applicationName)
                .phone(techId)
                .build()
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    if (state == 2) {
                        BraravikCallingCardJson result = ((CallingCardTask) braravikTask).getCard();

                        callingCard.postValue(Resource.success(CallingCard.fromJson(result)));
                    } else {
                        postErrorResult(state, braravikTask.getState().getErrorCode(), callingCard, braravikTask.getState().getMessage());
                    }
                }));
    }

    /**
     * Start a braravik-task to rename the specified SS by sessionId,
     * whose result will be post to 'ssAction'
     *
     * @param sessionId the session to rename
     */
    @androidx.annotation.UiThread
    public void renameSession(BraravikClient context, int teamId, int sessionId, String name) {
        // Renaming shares the ssAction guard and result type with the other session actions.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        // The rename goes through FetchActionSsTask with the new name rather than a
        // SessionActionTask factory, but it posts the same action JSON to ssAction.
        new FetchActionSsTask(context, teamId, sessionId, name)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((FetchActionSsTask) braravikTask)
                                    .getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        default: {
                            postErrorResult(state, braravikTask.getState().getErrorCode(), ssAction, braravikTask.getState().getMessage());
                            break;
                        }
                    }
                }));
    }

    /**
     * Start a braravik-task on a session,
     * whose result will be post to 'ssAction'
     *
     * @param sessionId session to act on
     */
    @androidx.annotation.UiThread
    public void cancelSession(BraravikClient context, int teamId, int sessionId) {
        // Dropped while any session action is LOADING; on success it posts the action JSON from
        // the take factory's task.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        SessionActionTask.take(context, teamId, sessionId)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((SessionActionTask) braravikTask).getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), ssAction, braravikTask.getState().getMessage());
                            break;
                    }
                }));
    }

    /**
     * Start a braravik-task on a already-created-session,
     * whose result will be post to 'ssAction'
     *
     * @param sessionId id of the specified session
     */
    @androidx.annotation.UiThread
    public void leaveSession(BraravikClient context, int teamId, int sessionId) {
        // Same guard and result handling as the other session actions, using the release factory.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        SessionActionTask.release(context, teamId, sessionId)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((SessionActionTask) braravikTask).getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), ssAction, braravikTask.getState().getMessage());
                            break;
                    }
                }));
    }

    /**
     * Start a braravik-task to assign Tech to a already-created-session,
     * whose result will be post to 'ssAction'
     */
    @androidx.annotation.UiThread
    public void assignTech(BraravikClient context, int teamId, int sessionId, int ss2ChannelId, int ss2AgentId) {
        // Guarded on ssAction like every other session action.
        final Resource<BraravikActionSSJson> oldResult = ssAction.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        ssAction.setValue(Resource.loading(null));
        // The target channel and agent ids are sent as strings; team and session ids stay ints.
        SessionActionTask.transfer(context, teamId, sessionId, String.valueOf(ss2ChannelId), String.valueOf(ss2AgentId))
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikActionSSJson actionMsg = ((SessionActionTask) braravikTask).getActionSs();
                            ssAction.postValue(Resource.success(actionMsg));
                            break;
                        }
                        default: {
                            postErrorResult(state, braravikTask.getState().getErrorCode(), ssAction, braravikTask.getState().getMessage());
                        }
                    }
                }));
    }

    /**
     * Schedule the channel-list work, whose result will be posted to 'channelList'
     * @param teamId
     */
    @androidx.annotation.UiThread
    public void scheduleChannelList(BraravikClient context, int teamId, long delay, @androidx.annotation.NonNull TimeUnit unit) {
        // Example: delay 0 with any unit gives startMillis 0, so the first request runs as soon as
        // WorkManager schedules it, since no constraints are set.
        final boolean periodicEnabled = isPeriodicEnabled();
        final TeamInfoWorkArgs condition = new TeamInfoWorkArgs.TeamInfoWorkArgsBuilder()
                .setBraravikContext(context)
                .setTeamId(teamId)
                .withStartMillis(unit.toMillis(delay))
                .withEndMillis(periodicEnabled? getPollingMinutes() : 0, TimeUnit.MINUTES)
                .build();
        // Goes through the start guard; see startChannelListWork for the order of steps.
        startChannelListWork(condition);
    }

    /**
     * Creates a session and reports on ssCreate with its own error mapping instead of
     * postErrorResult. States 0 and 7 give RESULT_OK. Server errors 40402, 40416 and 41416 give
     * not-found, and 40409 gives conflict. State 16 has no special case here and is mapped by
     * error code like other failures.
     */
    @androidx.annotation.UiThread
    public void createSupportSession(BraravikClient braravikContext, int teamId, String channelId, String description) {
        final Resource<BraravikActionSSJson> ss = ssCreate.getValue();
        if (ss != null && ss.status == Resource.Status.LOADING) {
            return;
        }

        ssCreate.setValue(Resource.loading(null));
        // A home channel is sent as "0", the reverse of the "0" to "private" rewrite in the
        // ss-list calls.
        if (ServiceDeskActivity.isHomeChannel(channelId)) {
            channelId = "0";
        }
        new SendActionSsTask(braravikContext, teamId, channelId, description)
                .startWithListener(new BraravikTaskListener((task, state, flErr) -> {
                    switch (state) {
                        case 2:
                            final BraravikActionSSJson actionSSMsg = ((SendActionSsTask) task).getActionSs();
                            ssCreate.postValue(Resource.success(actionSSMsg));
                            break;

                        case 0:
                        case 7:
                            ssCreate.postValue(Resource.error(resources.getString(AppResources.StringIds.resultOk), null, RESULT_OK));
                            break;

                        default: {
                            // errCode starts at 0 and stays 0, with the general message, for any
                            // server code not listed below.
                            int errCode = 0;
                            int resId = AppResources.StringIds.errorGeneral;
                            switch (task.getState().getErrorCode()) {
                                case 40402:
                                case 40416:
                                case 41416:
                                    resId = AppResources.StringIds.errorNotFound;
                                    errCode = ERROR_NOT_FOUND;
                                    break;
                                case 40409:
                                    resId = AppResources.StringIds.errorConflict;
                                    errCode = ERROR_CONFLICT;
                                    break;
                                default:
                                    break;
                            }
                            ssCreate.postValue(Resource.error(resources.getString(resId), null, errCode));
                        }
                    }
                }));

    }

    /**
     * Maps a failed task or work result to an error Resource on target, using postValue so it can
     * run on any thread. State decides first: 0 and 7 post RESULT_OK with the result-ok text, and
     * 16 posts ERROR_NOT_PERMITTED. Any other state maps flErr. Example: state 5 with flErr 43404
     * posts the not-found text with ERROR_TARGET_MISSING; flErr 40409 or any unlisted code posts
     * the general text with code 0.
     */
    private void postErrorResult(int state, int flErr, MutableLiveData target, String message) {
        int errCode = 0;
        switch (state) {
            case 0:
            case 7:
                target.postValue(Resource.error(resources.getString(AppResources.StringIds.resultOk), null, RESULT_OK));
                break;
            case 16:
                target.postValue(Resource.error(resources.getString(AppResources.StringIds.errorNotPermitted), null, ERROR_NOT_PERMITTED));
                break;
            default: {
                int resId = AppResources.StringIds.errorGeneral;
                switch (flErr) {
                    case 40402:
                    case 40416:
                    case 41416:
                        resId = AppResources.StringIds.errorNotFound;
                        errCode = ERROR_NOT_FOUND;
                        break;
                    case 40404:
                    case 43404:
                        resId = AppResources.StringIds.errorNotFound;
                        errCode = ERROR_TARGET_MISSING;
                        break;
                    case 41406:
                        resId = AppResources.StringIds.errorNotPermitted;
                        errCode = ERROR_NOT_PERMITTED;
                        break;
                    default:
                        break;
                }

                target.postValue(Resource.error(resources.getString(resId), null, errCode));
            }
        }
    }

    /**
     * Start routine for the channel-list chain: guard, store args, set the worker hook, enqueue,
     * then observe. It returns early only when channelList is LOADING and the args are equal to
     * the stored ones; different args replace the running request through REPLACE.
     */
    @androidx.annotation.UiThread
    private void startChannelListWork(@androidx.annotation.NonNull TeamInfoWorkArgs args) {
        final Resource<List<ServiceDeskChannel>> oldResource = channelList.getValue();

        if (oldResource != null && oldResource.status == Resource.Status.LOADING &&
                Objects.equals(args, this.channelListConditions)) {
            log.warn("Avoid re-entering the refresh channel-list with the same parameters");
            return;
        }

        log.trace("start channel-list work, {}", args);

        // Stored before the enqueue, so the observer's repeat branch and the next guard both read
        // these args.
        this.channelListConditions = args;

        // startMillis from the schedule call becomes the initial delay; for example, 2 SECONDS
        // gives 2000.
        final long delayTime = args.getStartMillis();
        // WorkManager Data holds only primitives, strings and their arrays, so the BraravikClient
        // reaches the worker through this static hook. Being static, it is shared by every
        // instance, and the latest start call wins.
        ChannelListWorker.instanceListener = workerInstance -> workerInstance.setContext(args.braravikContext);
        final Data channelInData = ChannelListWorker.ChannelListArgs.toData(
                new ChannelListWorker.ChannelListArgs.ChannelListArgsBuilder()
                        .setTeamId(args.teamId)
                        .build()
        );
        //Start the initial work request
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ChannelListWorker.class)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .setInputData(channelInData)
                .setConstraints(constraints)
                .build();
        // The first request uses the empty constraints field; only repeats copy constraints from
        // the finished WorkInfo.
        workManager.enqueueUniqueWork(CHANNEL_LIST_WORK, ExistingWorkPolicy.REPLACE, request);

        // Created once and reused. Later starts only point it at the new request id.
        if (channelListLiveData == null) {
            channelListLiveData = ChannelListWorker.getChainedWorkLiveData(workManager);
        }
        // The observer is detached before observeWork and reattached after, so it is registered
        // once however many times start runs. observeForever has no lifecycle owner, so the
        // observer stays attached until a stop method removes it.
        channelListLiveData.removeObserver(channelListObserver);
        channelListLiveData.observeWork(request.getId());
        channelListLiveData.observeForever(channelListObserver);
    }

    /**
     * One-shot fetch with no WorkManager. It shares channelList and its LOADING guard with the
     * channel-list work.
     */
    @androidx.annotation.UiThread
    public void fetchChannelList(BraravikClient context, int teamId) {
        final Resource<List<ServiceDeskChannel>> oldResult = channelList.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        channelList.setValue(Resource.loading(null));
        new ChannelListTask(context, teamId)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikChannelListJson result = ((ChannelListTask) braravikTask).getChannelList();
                            channelList.postValue(Resource.success(ServiceDeskUtils.toChannels(result)));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), channelList, braravikTask.getState().getMessage());
                            break;
                    }
                }));
    }

    /**
     * Stop the polling work of channel list
     */
    @androidx.annotation.UiThread
    public void stopChannelListWork(boolean reset) {
        log.debug("stopChannelListWork");
        // Cancel first, then detach and clear the chained LiveData, so the channel-list observer
        // stops posting into channelList.
        workManager.cancelUniqueWork(CHANNEL_LIST_WORK);
        if (channelListLiveData != null) {
            channelListLiveData.removeObserver(channelListObserver);
            channelListLiveData.clear();
        }

        // With reset true, channelList becomes success with null data, which also clears any
        // LOADING that would block fetchChannelList.
        if (reset) {
            channelList.setValue(Resource.success(null));
        }
    }

    /**
     * Returns false unconditionally. Every schedule method therefore passes 0 end minutes, and
     * every observer returns before enqueuing a repeat.
     */
    private boolean isPeriodicEnabled() {
        return false; 
    }
    /**
     * Reads the service-desk polling interval, in seconds, from the device policy's websocket
     * config. A null policy, config or intervals object, or an interval of 0, yields the 10-minute
     * fallback. The conversion truncates: 150 seconds gives 2 minutes, and 59 seconds gives 0.
     */
    private static long getPollingMinutes() {
        final DevicePolicy policy = PolicyManager.getInstance().getPolicy();
        final WebsocketConfig websocketConfig = policy == null?
                null :
                policy.getWebsocket();
        // Math.max keeps the fallback at or above the minimum; with 10 and 3 it is 10.
        final long defaultPeriodMinutes = Math.max(DEFAULT_MIN_PERIOD_MINUTES, DEFAULT_PERIOD_MINUTES);
        if (websocketConfig != null && websocketConfig.pollingIntervals != null) {
            final int serviceDeskSecs = websocketConfig.pollingIntervals.serviceDesk;
            return serviceDeskSecs != 0 ?
                    TimeUnit.SECONDS.toMinutes(serviceDeskSecs) : defaultPeriodMinutes;
        } else {
            return defaultPeriodMinutes;
        }
    }

    /**
     * Stores the condition and returns this, so the call can be chained where the ViewModel is
     * created.
     */
    public ServiceDeskViewModel withPeriodicConditions(ConnectionState condition) {
        this.periodicConditions = condition;
        return this;
    }

    /**
     * Start the session list periodic work
     */
    @androidx.annotation.UiThread
    private void startSsListWork(@androidx.annotation.NonNull ChannelWork args) {
        // Start routine for the ss-list chain, in the same order as startChannelListWork, guarded
        // on ssList and the stored ss-list args.
        final Resource<ChannelRegistry> oldResource = ssList.getValue();

        if (oldResource != null && oldResource.status == Resource.Status.LOADING &&
                Objects.equals(args, this.ssListConditions)) {
            log.warn("Avoid re-entering the refresh ss-list with the same parameters");
            return;
        }

        log.trace("start ss-list work, {}", args);

        // The stored args carry the already rewritten channel id, so the repeat request uses
        // "private" where "0" was given.
        this.ssListConditions = args;

        final long delayTime = args.getStartMillis();
        // Static hook again; the latest start call's BraravikClient is the one new workers get.
        SsListWorker.creationListener = instance -> instance.setBraravikContext(args.braravikContext);

        final Data ssListInData = SsListWorker.SsListArgs.toInputData(
                new SsListWorker.SsListArgs.SsListArgsBuilder()
                        .setTeamId(args.teamId)
                        .setChannelId(args.channelId)
                        .build()
        );
        //Start the initial work request
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SsListWorker.class)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .setInputData(ssListInData)
                .setConstraints(constraints)
                .build();
        workManager.enqueueUniqueWork(SS_LIST_WORK, ExistingWorkPolicy.REPLACE, request);

        // Obtained once from SsListWorker; the stop method relies on this field to detach
        // ssListObserver.
        if (ssListLiveData == null) {
            ssListLiveData = SsListWorker.getChainedWorkLiveData(workManager);
        }
        // Detaching, pointing at the new id, then reattaching keeps ssListObserver registered once
        // across repeated starts.
        ssListLiveData.removeObserver(ssListObserver);
        ssListLiveData.observeWork(request.getId());
        ssListLiveData.observeForever(ssListObserver);
    }

    /**
     * Start the session info periodic work
     */
    @androidx.annotation.UiThread
    private void startSessionInfoWork(@androidx.annotation.NonNull SessionWork args) {
        // Start routine for the session-info chain. It logs nothing at trace level, unlike the
        // channel-list and ss-list starts.
        final Resource<SupportSession> oldResource = sessionInfo.getValue();

        if (oldResource != null && oldResource.status == Resource.Status.LOADING &&
                Objects.equals(args, this.ssInfoConditions)) {
            log.warn("Avoid re-entering the refresh session info with the same parameters");
            return;
        }

        // Stored before the enqueue, so the repeat branch and the next guard see these args.
        this.ssInfoConditions = args;

        final long delayTime = args.getStartMillis();
        // The static field keeps this lambda, and through it the args and their BraravikClient,
        // reachable until a later start replaces it.
        SessionInfoWorker.creationListener = instance -> instance.setBraravikContext(args.braravikContext);
        final Data ssInfoInData = SessionInfoWorker.SessionInfoArgs.toInputData(
                new SessionInfoWorker.SessionInfoArgs.SessionInfoArgsBuilder()
                        .setTeamId(args.teamId)
                        .setSessionId(args.sessionId)
                        .build()
        );
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SessionInfoWorker.class)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .setInputData(ssInfoInData)
                .setConstraints(constraints)
                .build();
        // REPLACE supersedes a session-info request for a different session, so only one session
        // is tracked at a time.
        workManager.enqueueUniqueWork(SS_INFO_WORK, ExistingWorkPolicy.REPLACE, request);

        if (sessionInfoLiveData == null) {
            sessionInfoLiveData = SessionInfoWorker.getChainedWorkLiveData(workManager);
        }
        // Same detach, point and reattach order as the other starts.
        sessionInfoLiveData.removeObserver(sessionInfoObserver);
        sessionInfoLiveData.observeWork(request.getId());
        sessionInfoLiveData.observeForever(sessionInfoObserver);
    }

    /**
     * Start the repeating server info work.
     */
    @androidx.annotation.UiThread
    private void startServerInfoWork(@androidx.annotation.NonNull SessionWorkArgs args) {
        // Start routine for the server-info chain; guard, store, hook, enqueue and observe, in
        // that order.
        final Resource<BraravikSSServerInfoJson> oldResource = serverInfo.getValue();

        if (oldResource != null && oldResource.status == Resource.Status.LOADING &&
                Objects.equals(args, this.serverInfoConditions)) {
            log.warn("Avoid re-entering the refresh session server info with the same parameters");
            return;
        }

        this.serverInfoConditions = args;

        final long delayTime = args.getStartMillis();
        // Set before the enqueue below, so a worker created for this request picks up this client.
        ServerInfoWorker.creationListener = (instance) -> instance.setBraravikContext(args.braravikContext);

        final Data ssServerInData = ServerInfoWorker.ServerInfoArgs.toInputData(
                new ServerInfoWorker.ServerInfoArgs.ServerInfoArgsBuilder()
                        .setTeamId(args.teamId)
                        .setSessionId(args.sessionId)
                        .build()
        );
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServerInfoWorker.class)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .setInputData(ssServerInData)
                .setConstraints(constraints)
                .build();
        // One pending server-info request at most; a new start supersedes the previous one.
        workManager.enqueueUniqueWork(SERVER_INFO_WORK, ExistingWorkPolicy.REPLACE, request);

        if (serverInfoLiveData == null) {
            serverInfoLiveData = ServerInfoWorker.getChainedWorkLiveData(workManager);
        }
        // The observer is reattached after observeWork, so it receives states of the new request
        // id.
        serverInfoLiveData.removeObserver(serverInfoObserver);
        serverInfoLiveData.observeWork(request.getId());
        serverInfoLiveData.observeForever(serverInfoObserver);
    }

    /**
     * Start the repeating ss log work.
     */
    @androidx.annotation.UiThread
    private void startLogInfoWork(@androidx.annotation.NonNull SessionLogWorkArgs args) {
        // Start routine for the log-info chain. Its args include token, ttl and times, so two
        // calls that differ only in token pass the guard.
        final Resource<SessionResult> oldResource = logInfo.getValue();

        if (oldResource != null && oldResource.status == Resource.Status.LOADING &&
                Objects.equals(args, this.logInfoConditions)) {
            log.warn("Avoid re-entering the refresh logs with the same parameters");
            return;
        }

        this.logInfoConditions = args;

        final long delayTime = args.getStartMillis();
        // Set before the enqueue, as in the other starts; LogInfoWorker names its hook
        // instanceListener and its setter setContext.
        LogInfoWorker.instanceListener = (instance) -> instance.setContext(args.braravikContext);

        // Every stored field, including the carried-over token, ttl and start time, goes into the
        // first request. The observer's repeat later replaces both log-time bounds with empty
        // strings.
        final Data logInfoData = LogInfoWorker.LogInfoArgs.toData(
                new LogInfoWorker.LogInfoArgs.LogInfoArgsBuilder()
                        .setTeamId(args.teamId)
                        .setSessionId(args.sessionId)
                        .setType(args.type)
                        .setStartLogTime(args.startLogTime)
                        .setEndLogTime(args.endLogTime)
                        .setToken(args.token)
                        .setStartTime(args.startTime)
                        .setTokenTtl(args.tokenTtl)
                        .build()
        );
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LogInfoWorker.class)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .setInputData(logInfoData)
                .setConstraints(constraints)
                .build();
        // REPLACE under LOG_INFO_WORK means a manual log request supersedes a pending repeat, and
        // the reverse.
        workManager.enqueueUniqueWork(LOG_INFO_WORK, ExistingWorkPolicy.REPLACE, request);

        if (logInfoLiveData == null) {
            logInfoLiveData = LogInfoWorker.getChainedWorkLiveData(workManager);
        }
        // Detach, point at the new id and reattach, so logInfoObserver stays registered once.
        logInfoLiveData.removeObserver(logInfoObserver);
        logInfoLiveData.observeWork(request.getId());
        logInfoLiveData.observeForever(logInfoObserver);
    }

    /**
     * Stop the polling work of log info
     */
    @androidx.annotation.UiThread
    public void stopLogInfoWork(boolean reset) {
        // With reset false, logInfo keeps its last data, which the next scheduleLogInfo reads for
        // token and times; reset true clears them to the defaults.
        workManager.cancelUniqueWork(LOG_INFO_WORK);
        if (logInfoLiveData != null) {
            logInfoLiveData.removeObserver(logInfoObserver);
            logInfoLiveData.clear();
        }
        if (reset) {
            this.logInfo.setValue(Resource.success(null));
        }
    }

    /**
     * Start a braravik-task to request permission for a session.
     *
     * @param teamId
     * @param sessionId
     * @param permission
     */
    @androidx.annotation.UiThread
    public void requestPermission(BraravikClient context, int teamId, int sessionId, long permission) {
        // Guarded on requestPermission, separate from permissionResult, so a request and a result
        // fetch can run together.
        final Resource<BraravikRequestPermissionJson> oldResult = requestPermission.getValue();
        if (oldResult != null && oldResult.status == Resource.Status.LOADING) {
            return;
        }
        requestPermission.setValue(Resource.loading(null));
        // permission is passed as given; the fifth argument is null.
        new RequestPermissionTask(context, teamId, sessionId, permission, null)
                .startWithListener(new BraravikTaskListener((braravikTask, state, end) -> {
                    switch (state) {
                        case 2: {
                            final BraravikRequestPermissionJson result =
                                    ((RequestPermissionTask) braravikTask).getRequestPermission();
                            // The request JSON is posted without conversion.
                            requestPermission.postValue(Resource.success(result));
                            break;
                        }
                        default:
                            postErrorResult(state, braravikTask.getState().getErrorCode(), requestPermission, braravikTask.getState().getMessage());
                            break;
                    }
                }));
    }
}
