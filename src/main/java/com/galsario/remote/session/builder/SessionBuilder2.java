/*
 * Drives the setup of one remote session as a chain of ConnectionTask steps run on a private
 * HandlerThread, then hands out a Session built from the result. The nested Builder collects the
 * inputs, and the constructor validates them and derives a SessionConnectOption. start moves the
 * builder from INIT to STARTED and either posts a ConnStateInitTask or lets a RetryAgent trigger
 * retry, which posts one. Each finished task reports through onTaskStopped, whose per-task handler
 * posts the next task, sets READY, or calls pause, which may schedule another retry. The fields
 * status, error, authAck and connState are shared with callers on other threads under the
 * builder's monitor, and getSession blocks on that monitor until setStatus's notifyAll shows the
 * chain has left STARTED, PAUSE and RESUME.
 */
package com.galsario.remote.session.builder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.task.src.RelayInfoTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppComponent;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.JNILib2;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.builder.task.CommandAuthTask;
import com.galsario.remote.session.builder.task.ConnStateInitTask;
import com.galsario.remote.session.builder.task.ConnStateRelayCheckTask;
import com.galsario.remote.session.builder.task.ConnStateSecurityCheckTask;
import com.galsario.remote.session.builder.task.ConnectAuthState;
import com.galsario.remote.session.builder.task.ConnectContext;
import com.galsario.remote.session.builder.task.ConnectionTask;
import com.galsario.remote.session.builder.task.HandshakeTask;
import com.galsario.remote.session.builder.task.MeshRelayTask;
import com.galsario.remote.session.builder.task.ServiceTokenTask;
import com.galsario.remote.session.builder.task.WakeupTask;
import com.galsario.remote.utils.BitSetUtils;
import com.galsario.remote.utils.LocaleUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.utils.retry.impl.RetryAgentImpl;

import retry.RetryAgent;
import retry.RetryStatusChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply createSession and may override the can* hooks and the protected on*Result
 * handlers; everything else about the state machine is final here.
 */
public abstract class SessionBuilder2 implements SessionBuilder, ConnectionTask.TaskListener {
    private static final Logger LOG = LoggerFactory.getLogger(("ST-SessionBuilder"));

    /**
     * Width of the window, counted from handshakeStartTime, in which a repeated handshake failure
     * on a capable server restarts the chain instead of pausing: 40 * 1000 = 40000 ms.
     */
    private static final long RETRY_TIMEOUT_MS = 40 * 1000;  /* in milliseconds */

    /**
     * Plain mutable holder whose setters return this for chaining; the SessionBuilder2 constructor
     * reads its fields directly and rejects the build if a required one is still null.
     */
    public static abstract class Builder {
        private long id;
        private int type;
        private int sessionType;
        private JNILib2 jniClient;
        private ServerBean server;
        /**
         * option, context and contextHolder start as null, and the constructor throws
         * IllegalArgumentException if any of them is left unset.
         */
        private SessionConfig option = null;
        private Context context = null;
        private BraravikProvider contextHolder = null;
        private List<ServerBean> serverList;
        private SessionCallback listener;
        private CloudServiceApi serviceHolder;
        private ClientInfoBean clientInfo;
        private String userInfoKey;
        private String userInfoValue;
        private AccountItem account;
        /**
         * Not a retry counter in this class: the constructor passes it to
         * SessionInfoBuilder.setSampleCount.
         */
        private int retryLimit;
        private String srcUuid;
        private BitFlags braravikApi;
        private BitFlags braravikCapability;

        public Builder setClientInfo(ClientInfoBean clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public Builder setServiceHolder(CloudServiceApi holder) {
            this.serviceHolder = holder;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Optional; when left empty, setServer in the constructor fills srcUuid from the server's
         * uuid.
         */
        public Builder setSrcUuid(String srcUiid) {
            this.srcUuid = srcUiid;
            return this;
        }

        public Builder setContextHolder(BraravikProvider contextHolder) {
            this.contextHolder = contextHolder;
            return this;
        }

        /**
         * The list is copied into the builder's own list by the constructor, so later changes to
         * the caller's list are not seen.
         */
        public Builder setServerList(List<ServerBean> serverList) {
            this.serverList = serverList;
            return this;
        }


        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setJniClient(JNILib2 iClient) {
            this.jniClient = iClient;
            return this;
        }

        public Builder setServer(ServerBean server) {
            this.server = server;
            return this;
        }

        public Builder setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        /**
         * Key and value must both be non-null, otherwise the constructor throws.
         */
        public Builder setUserInfo(String key, String value) {
            userInfoKey = key;
            userInfoValue = value;
            return this;
        }

        public Builder setAccount(AccountItem accountItem) {
            this.account = accountItem;
            return this;
        }

        /**
         * May stay null; every read of braravikApi is guarded by a null check.
         */
        public Builder setBraravikApi(@Nullable BitFlags braravikApi) {
            this.braravikApi = braravikApi;
            return this;
        }

        public Builder setBraravikCapability(@Nullable BitFlags capability) {
            this.braravikCapability = capability;
            return this;
        }

        public Builder setRetryLimit(int limit) {
            this.retryLimit = limit;
            return this;
        }

        public Builder setListener(SessionCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOption(SessionConfig option) {
            this.option = option;
            return this;
        }

        /**
         * Implemented by subclasses, which are expected to pass this Builder to the protected
         * SessionBuilder2 constructor.
         */
        public abstract SessionBuilder build();
    }

    private final long sessionId;
    /**
     * Filled from Builder.setType and exposed to tasks through ConnectContext.getFlags and
     * getMaxRetry.
     */
    private final int maxRetry;

    private final int sessionType;
    private final SessionCallback listener;
    private final Context context;

    @NonNull
    private final CloudServiceApi serviceHolder;

    @NonNull
    private final SessionConfig option;
    @NonNull
    private final String userInfoKey;
    @NonNull
    private final String userInfoValue;
    @NonNull
    private final AccountItem account;
    @Nullable
    private final BitFlags braravikApi;
    @Nullable
    private final BitFlags braravikCapability;
    private final BraravikProvider braravikContextHolder;
    /**
     * Created once with the builder's retryLimit as sample count and shared with tasks through
     * ConnectContext.getSessionInfo.
     */
    private final SessionInfoBuilder sessionHolder;
    /**
     * Built once in the constructor; later steps such as onServiceTokenReady and stop change it in
     * place through toBuilderWithoutCopy rather than replacing it.
     */
    private final SessionConnectOption connectOption;
    private final ClientInfoBean clientInfo;
    private final JNILib2 jniClient;

    /**
     * ---------------State need to record during  builder running---------------------
     */

    // Uuid of The device(src) to connect
    private String srcUuid;
    /**
     * Extra id exposed by getExtraId; start resets it to null and only setExtraId assigns it.
     */
    private Long sessionIdValue;
    /**
     * Owned list whose contents setServerList replaces; the reference itself never changes.
     */
    private final List<ServerBean> serverList = new ArrayList<>();

    /**
     * Holds a clone of the chosen ServerBean, replaced whenever a candidate is selected through
     * setServer.
     */
    private ServerBean server;
    private ServerInfoBean serverInfo;

    /**
     * Guarded by the builder's monitor and changed only through setStatus, which wakes threads
     * blocked in getSession.
     */
    private SessionInfo status;
    private BuilderError error;
    private String errorMessage;
    /**
     * Last auth acknowledgement reported by a task; null means none, which handleBuilderError
     * treats differently from any numeric value.
     */
    private Integer authAck;

    /**
     * Set when an auth ack of 0x0f arrives; nothing in this class clears it, so from then on every
     * fatal error is treated as handled.
     */
    private boolean kicked;
    private boolean capable = false;
    /**
     * Zero means getState reports option.height as the category; a kick sets it to 5.
     */
    private int stateOverride = 0;

    /**
     * Counts retries that pause managed to schedule, and is reported in every getState snapshot.
     */
    private int retryCount;

    //Special for retry mechanics
    private long handshakeStartTime;
    /**
     * Set by tasks through ConnectContext.setTag and reported in getState.
     */
    private String disconnectSrcUuid;

    // Use for running thread execution
    private HandlerThread handlerThread;
    // Use for running on handlerThread, the thread of current builder
    private Handler handler;
    // Represent the current state of this builder,
    // if there is a pending state requiring action, keep this one
    private ConnectionTask connState;
    /**
     * Insertion-ordered map returned by reference from getTypeIds, so callers see later puts; stop
     * clears it.
     */
    private final LinkedHashMap<Integer, Long> typeIds = new LinkedHashMap<>();

    /**
     * Created in start when option.encrypted is set, otherwise lazily by pause the first time an
     * error is judged retryable.
     */
    private RetryAgent retryAgent;
    private SessionTimeLimit sessionTimeLimit;
    private WatermarkConfig watermarkConfig;
    /**
     * Most recent ServiceTokenTask handed to onTokenResult, kept after its result has been
     * processed.
     */
    private ServiceTokenTask lastConnState;
    /**
     * A ServerSelector whose select picks one candidate; adjustSelectorMode may switch it to mode
     * 2, which affects later selections.
     */
    private final HandshakeCallback handshakeCallback;

    protected SessionBuilder2(@NonNull Builder builder) {
        // Runtime guard behind the @NonNull annotation, raising IllegalArgumentException instead
        // of a later NullPointerException.
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgument builder");
        }

        sessionId = builder.id;
        maxRetry = builder.type;
        sessionType = builder.sessionType;
        jniClient = builder.jniClient;
        listener = builder.listener;
        serviceHolder = builder.serviceHolder;
        option = builder.option;
        context = builder.context;
        braravikContextHolder = builder.contextHolder;
        srcUuid = builder.srcUuid;
        clientInfo = builder.clientInfo;
        userInfoKey = builder.userInfoKey;
        userInfoValue = builder.userInfoValue;
        account = builder.account;
        braravikApi = builder.braravikApi;
        braravikCapability = builder.braravikCapability;
        // Runs before the validation below so that srcUuid can be filled from the server when the
        // builder gave none.
        setServer(builder.server);

        // The checks stop at the first missing value; serviceHolder, serverList and the two
        // BitFlags are not checked here.
        if (jniClient == null) {
            throw new IllegalArgumentException("IllegalArgument, JniClient should not be null");
        } else if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderListener should not be null");
        } else if (server == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        } else if (option == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderOption should not be null");
        } else if (clientInfo == null) {
            throw new IllegalArgumentException("IllegalArgument, ClientInfo should not be null");
        } else if (context == null) {
            throw new IllegalArgumentException("IllegalArgument, Context should not be null");
        } else if (braravikContextHolder == null) {
            throw new IllegalArgumentException("IllegalArgument, BraravikContextHolder should not be null");
        } else if (userInfoKey == null || userInfoValue == null) {
            throw new IllegalArgumentException("IllegalArgument, userInfo should not be null");
        } else if (account == null) {
            throw new IllegalArgumentException("IllegalArgument, account should not be null");
        }

        sessionHolder = new SessionInfoBuilder().setSampleCount(builder.retryLimit);
        // Preferences are read once here; key 30 is consulted only for session type 0, and key 33
        // is cast to Boolean.
        RemotePreferences prefs = AppComponent.AppComponentLocator.find(context
                .getApplicationContext()).registerPrefListener(null);
        // Everything in the connect option comes from SessionConfig fields, the session type, the
        // default locale at construction time and the two preferences; later steps change it in
        // place.
        connectOption = new SessionConnectOption.SessionConnectOptionBuilder()
                .setPremiumRelay(option.keyboardEnabled)
                .setPerformancePack(option.mouseEnabled)
                .setPerformanceConfig(option.getQuicMode())
                .setPerformanceEncoderProfile(option.colorDepth)
                .setViewOnlyAnnotation(option.fullScreen)
                .setArFlashlight(option.autoScale)
                .setPermissionToken(option.language)
                .setSessionType(sessionType)
                .setNoAudio(option.touchEnabled)
                .setVoiceCall(option.retryEnabled)
                .setLangCode(LocaleUtils.getLanguageCountry(Locale.getDefault()))
                .setHasQuic(option.isQuicEnabled())
                .setClipboard2((sessionType == 0) ? (boolean) prefs.get(30) : false)
                .setSolidBackground((Boolean) prefs.get(33))
                .setCmdType(option.maxSize)
                .setCmdBuf(option.minSize, option.retryCount)
                .build();
        // A null list leaves the owned list empty; otherwise its elements are copied.
        setServerList(builder.serverList);

        handshakeCallback = new ServerSelector();

        // status is still null here, so this change always counts as a transition and the listener
        // receives an INIT callback during construction.
        setStatus(SessionInfo.INIT);
    }

    @Nullable
    public BitFlags getBraravikApi() {
        return braravikApi;
    }

    @Nullable
    public BitFlags getBraravikCapability() {
        return braravikCapability;
    }

    @NonNull
    public final SessionConnectOption getConnectOption() {
        return connectOption;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Returns the live map, not a copy.
     */
    @Override
    public final LinkedHashMap<Integer, Long> getTypeIds() {
        return typeIds;
    }

    @Override
    public final Long getTypeId(int type) {
        return typeIds.get(type);
    }

    @Override
    public final void putTypeId(int type, Long id) {
        typeIds.put(type, id);
    }

    // Let builder to obtain all required value since the builder built
    @Override
    public final SessionError getState() {
        return new SessionError.SessionErrorBuilder()
                .withSrcUuid(srcUuid)
                .withError(error)
                .withErrorMessage(errorMessage)
                .withAuthAck(authAck)
                .withServer(server)
                .withOption(option)
                .withRetryCount(retryCount)
                .withCategory(stateOverride == 0 ? option.height : stateOverride)
                .withDisconnectSrcUuid(disconnectSrcUuid)
                .build();
    }

    public final boolean isRetryEnabled() {
        return option.encrypted;
    }

    @Override
    public final synchronized Session getSession() throws InterruptedException {
        LOG.info("[SessionBuilder-{}] getSession +", sessionId);
        while (!Thread.currentThread().isInterrupted()) {
            // Wait while the builder is still working
            if (status == SessionInfo.STARTED
                    || status == SessionInfo.PAUSE
                    || status == SessionInfo.RESUME) {
                wait();
                continue;
            }
            break;
        }
        // Whether a Session is produced depends only on the status's isSuccess and on the thread
        // not being interrupted; otherwise null is returned.
        SessionInfo current = getStatus();
        if (!Thread.currentThread().isInterrupted() && current.isSuccess()) {
            // serverInfo comes from ConnectContext.setServerInfo; sessionTimeLimit and
            // watermarkConfig stay null unless onServiceTokenReady set them.
            Session session = createSession(getServerInfo());
            session.setStreamInfo(this.sessionTimeLimit);
            session.setSessionInfo(watermarkConfig);
            session.setRetryEnabled(option.encrypted);
            SessionTimeLimit timeLimit = this.sessionTimeLimit;
            if (timeLimit != null) {
                LOG.trace("session_control:{}", timeLimit);
            }
            LOG.info("[SessionBuilder-{}] getSession -", sessionId);
            return session;
        }
        LOG.info("[SessionBuilder-{}] getSession -, isSucc:{}, st:{}", sessionId, current.isSuccess(), current);
        return null;
    }

    @Override
    public final void start() {
        LOG.trace("+");
        boolean retryScheduled;
        synchronized (this) {
            if (SessionInfo.INIT != status) {
                setError(BuilderError.ERROR_CONNECT_BUILDER_BUSY, null);
                LOG.trace("-");
                return;
            }
            setStatus(SessionInfo.STARTED);
            setExtraId(null);
            // A new HandlerThread and Handler are created on each successful start; all tasks
            // posted through postRunnable run on this thread.
            handlerThread = new HandlerThread("SessionBldrThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            // With option.encrypted the first ConnStateInitTask is not posted directly: the
            // RetryAgent schedules a retry on the handler, and onRetry calls retry, which moves to
            // RESUME and posts the init task.
            if (option.encrypted) {
                retryAgent = new RetryAgentImpl(handler, RetryPolicies.create(option.width));
                retryAgent.setListener(new RetryAgent.RetryListener() {
                    @Override
                    public void onRetry(long delay) {
                        SessionBuilder2.this.retry();
                    }

                    @Override
                    public void onRetryExhausted() {
                    }
                });
                retryAgent.reset();
                retryAgent.scheduleRetry();
                retryScheduled = true;
            } else {
                retryScheduled = false;
            }
        }
        // Posting happens after the synchronized block; postRunnable takes the monitor itself.
        if (!retryScheduled) {
            postConnState(new ConnStateInitTask(this));
        }
        LOG.trace("-");
    }

    @Override
    public final long getId() {
        return sessionId;
    }

    public final Long getExtraId() {
        return sessionIdValue;
    }

    @Override
    @NonNull
    public final ServerBean getServer() {
        return server;
    }

    public final ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    @Override
    public final int getSessionType() {
        return sessionType;
    }

    public final int getMaxRetry() {
        return maxRetry;
    }

    @Override
    @NonNull
    public final SessionConfig getOption() {
        return option;
    }

    public final SessionInfoBuilder getSessionHolder() {
        return sessionHolder;
    }

    @Override
    public final String getSrcUuid() {
        return srcUuid;
    }

    private final void setSrcUuid(String srcUuid) {
        this.srcUuid = srcUuid;
    }

    /**
     * A null list clears the contents, an equal list leaves them as they are, and any other list
     * replaces them by copy.
     */
    private final SessionBuilder2 setServerList(List<ServerBean> serverList) {
        if ((serverList == null)) {
            this.serverList.clear();
        } else if (!this.serverList.equals(serverList)) {
            this.serverList.clear();
            this.serverList.addAll(serverList);
        }

        return this;
    }

    public final List<ServerBean> getServerList() {
        return serverList;
    }

    private final void setCapable(boolean capable) {
        this.capable = capable;
    }

    /**
     * Keeps the clone rather than the caller's object, so later edits such as setDevUuid in
     * onTokenResult change the builder's copy; if cloning throws, the previous server is kept.
     * srcUuid is filled only while empty, so with no srcUuid given and a server with uuid A,
     * srcUuid becomes A and stays A when a later selection has uuid B.
     */
    private final void setServer(@NonNull ServerBean server) {
        try {
            this.server = (ServerBean) server.clone();
        } catch (CloneNotSupportedException e) {
            LOG.error("CloneNotSupportedException:\n", e);
        }
        if (TextUtils.isEmpty(srcUuid)) {
            setSrcUuid(server.getUuid());
        }
    }

    @Override
    public final SessionInfo getStatus() {
        return status;
    }

    /**
     * A call with the current status does nothing; a real change updates status and notifyAll
     * under the monitor, then reports to the listener with a fresh getState, which still runs
     * under the lock when the caller (start, retry, pause, stop) already holds it.
     */
    private final void setStatus(SessionInfo newStatus) {
        boolean notifyCallback = false;
        synchronized (this) {
            if (this.status != newStatus) {
                this.status = newStatus;
                LOG.info("[SessionBuilder-{}] --> [{}]", sessionId, newStatus);
                notifyAll();
                notifyCallback = true;
            }
        }
        if (notifyCallback && listener != null) {
            listener.onSessionStatus(sessionId, this.status, getState());
        }
    }

    public final BuilderError getError() {
        return error;
    }

    @Override
    public final void onTaskStopped(@NonNull ConnectionTask connState, boolean result) {
        LOG.trace("connState:{}, result:{}", connState, result);

        if (connState instanceof ConnStateInitTask) {
            onInitResult(connState, result);
        } else if (connState instanceof ServiceTokenTask) {
            onTokenResult(connState, result);
        } else if (connState instanceof HandshakeTask) {
            onHandshakeResult(connState, result);
        } else if (connState instanceof ConnStateSecurityCheckTask) {
            onSrsResult(connState, result);
        } else if (connState instanceof ConnStateRelayCheckTask) {
            onRelayCheckResult(connState, result);
        } else if (connState instanceof WakeupTask) {
            onWakeupResult(connState, result);
        } else if (connState instanceof ConnectAuthState) {
            onConnReady(connState, result);
        } else if (connState instanceof MeshRelayTask) {
            onConnAuthResult(connState, result);
        } else if (connState instanceof CommandAuthTask) {
            onMeshRelayResult(connState, result);
        } else {
            LOG.warn("[SessionBuilder-{}] Unknown ConnState:{}, result:{}", sessionId, connState, result);
        }
    }

    @Override
    public void retry() {
        synchronized (this) {
            LOG.trace("");
            if (status != SessionInfo.STARTED && status != SessionInfo.RESUME) {
                LOG.warn("[SessionBuilder-{}] retry skipped, illegal builder status:{}", sessionId, status);
                return;
            }
            clearError();
            setStatus(SessionInfo.RESUME);
        }
        postConnState(new ConnStateInitTask(this));
    }

    /**
     * Lets a sub class take over the incoming request.
     *
     * @param req the incoming request
     * @return true if this builder accepted the req, false otherwise
     */

    @Override
    public final boolean isStartAllowed(@NonNull ConnectionTask req) {
        LOG.trace("");
        if (req instanceof ConnStateInitTask) {
            return canHandleInit(req);
        } else if (req instanceof ServiceTokenTask) {
            return canHandleToken(req);
        } else if (req instanceof ConnStateSecurityCheckTask) {
            return canHandleTask(req);
        } else if (req instanceof HandshakeTask) {
            return canRunSpecialState(req);
        } else if (req instanceof CommandAuthTask) {
            return canStartConnState(req);
        } else if (req instanceof ConnectAuthState) {
            return canStartHandshake(req);
        } else if (req instanceof ConnStateRelayCheckTask) {
            return canHandleRoute(req);
        }
        LOG.warn("[SessionBuilder-{}] Unknown ConnState:{}", sessionId, req);
        return false;
    }

    protected boolean canHandleInit(@NonNull ConnectionTask req) {
        return false;
    }

    protected boolean canHandleToken(@NonNull ConnectionTask req) {
        return false;
    }

    protected boolean canHandleTask(@NonNull ConnectionTask req) {
        return false;
    }

    protected boolean canHandleRoute(@NonNull ConnectionTask req) {
        return false;
    }

    protected boolean canRunSpecialState(@NonNull ConnectionTask req) {
        return false;
    }

    /**
     * Default for ConnectAuthState: when video is enabled it posts a HandshakeTask over the whole
     * server list and reports the request as taken.
     */
    protected boolean canStartHandshake(@NonNull ConnectionTask req) {
        LOG.trace("");
        SessionConfig option = getOption();
        if (option.isVideoEnabled()) {
            postConnState(new HandshakeTask(this, getServerList(), option.frameRate, handshakeCallback));
            return true;
        }
        return false;
    }

    /**
     * Called only from getSession, and only after the chain ended in a successful status.
     */
    public abstract Session createSession(@NonNull ServerInfoBean serverInfo);

    protected boolean canStartConnState(@NonNull ConnectionTask req) {
        // Supports sub-class override to do override
        return false;
    }

    protected final JNILib2 getJniClient() {
        return jniClient;
    }

    /**
     * Idle or already-stopping builders are left alone apart from recording a cancel; otherwise
     * pending handler work is dropped, STOPPING blocks new tasks, the thread is quit and
     * interrupted, and the final status is STOPPED when cancelled or FINISH otherwise.
     */
    @Override
    public final void stop(boolean isCancelled) {
        LOG.trace("+");
        synchronized (this) {
            LOG.trace("obtain lock");
            if (status == SessionInfo.INIT
                    || status == SessionInfo.STOPPED
                    || status == SessionInfo.STOPPING
                    || status == SessionInfo.FINISH) {
                LOG.info("[SessionBuilder-{}] stop, skip due to already idle or in stopping", sessionId);
                if (isCancelled) {
                    // 手动取消连接
                    setError(BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                }
                LOG.trace("-");
                return;
            }

            // Errors are cleared first because setError ignores duplicates and anything after a
            // cancel, so the cancel below is recorded regardless of the previous error.
            errorMessage = null;
            error = null;
            handshakeStartTime = 0;
            handler.removeCallbacksAndMessages(null);
            if (isCancelled) {
                // 手动取消连接
                setError(BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            }
            // Once STOPPING is set, postRunnable and ConnStateRunner refuse further tasks, so
            // nothing new is started while the thread winds down.
            setStatus(SessionInfo.STOPPING);
            handlerThread.quit();
            handlerThread.interrupt();

            LOG.info("[SessionBuilder-{}] interrupted", sessionId);
        }

        // Read into a local after leaving the monitor; the current task's run is then called on
        // the stopping thread.
        ConnectionTask conn = connState;
        if (conn != null) {
            conn.run();
        }

        try {

            LOG.info("[SessionBuilder-{}] joining +", sessionId);
            // Joined outside the monitor: ConnStateRunner.run synchronizes on the builder, so
            // holding the lock while joining could leave the handler thread waiting for it.
            handlerThread.join();

        } catch (InterruptedException e) {
            LOG.warn("[SessionBuilder-{}] stop exception:\n", sessionId, e);
            Thread.currentThread().interrupt();
            handlerThread.interrupt();
        } finally {
            LOG.info("[SessionBuilder-{}] joining -", sessionId);
            synchronized (this) {
                clearError();
                // Changes the shared connect option in place so the gateway relay flag does not
                // carry over past this stop.
                connectOption.toBuilderWithoutCopy().setGatewayRelay(false);
                typeIds.clear();
                // Replacing the task with null calls onFinished on the last task before it is
                // dropped.
                setConnState(null);
                setServerList(null);

                setStatus((isCancelled) ? SessionInfo.STOPPED : SessionInfo.FINISH);
            }
        }
        LOG.trace("-");
    }

    @Override
    public final void resume() {
        synchronized (this) {
            LOG.trace("");
            if (status != SessionInfo.PAUSE) {
                LOG.warn("[SessionBuilder-{}] resume skipped, illegal builder status:{}", sessionId, status);
                return;
            }
            clearError();
            setStatus(SessionInfo.RESUME);
        }
        postConnState(connState);
    }

    @Override
    public final synchronized void pause() {
        LOG.trace("");
        if (status != SessionInfo.STARTED && status != SessionInfo.RESUME) {
            LOG.warn("[SessionBuilder-{}] pause skipped, illegal builder status:{}", sessionId, status);
            return;
        }

        if (handleBuilderError(getState())) {
            if (retryAgent == null) {
                // Created lazily only on this path, with RetryPolicies.create(2); start's agent,
                // when present, is reused instead.
                retryAgent = new RetryAgentImpl(handler, RetryPolicies.create(2));
                retryAgent.setListener(new RetryAgent.RetryListener() {
                    @Override
                    public void onRetry(long delay) {
                        SessionBuilder2.this.retry();
                    }

                    @Override
                    public void onRetryExhausted() {

                    }
                });
                retryAgent.reset();
            }
            // If the agent declines to schedule, the method falls through and pauses as if the
            // error were not retryable.
            if (RetryStatusChecker.isScheduled(retryAgent.scheduleRetry())) {
                retryCount++;
                if (listener != null) {
                    listener.onSessionStatus(sessionId, status, getState());
                }
                return;
            }
        }
        setStatus(SessionInfo.PAUSE);
    }

    /**
     * Only clears error, message and ack; kicked and stateOverride are kept.
     */
    private final void clearError() {
        LOG.trace("");
        authAck = null;
        error = null;
        errorMessage = null;
    }

    /**
     * Once ERROR_CONNECT_BUILDER_CANCEL is stored, every later error is ignored until clearError;
     * a repeat of the same error with an equal message is also skipped, so after a cancel a
     * reported ERROR_HANDSHAKE_FAILED leaves the cancel in place.
     */
    protected final void setError(BuilderError error, String errMsg) {
        if ((BuilderError.ERROR_CONNECT_BUILDER_CANCEL == this.error)
                || (this.error == error && ObjectsExt.nullSafeEquals(errorMessage, errMsg))
        ) {
            return;
        }

        LOG.trace("error --> {}:({})", error, errMsg);

        this.error = error;
        errorMessage = errMsg;
    }


    /**
     * Exactly six errors count as fatal; every other value, including ERROR_AUTH_FAILED, returns
     * false.
     */
    private boolean isFatalError(@NonNull BuilderError error) {
        switch (error) {
            case ERROR_SESSION_CONNECT_FAILED:
            case ERROR_BRARAVIK_NOT_ALLOWED:
            case ERROR_BRARAVIK_TIMEOUT:
            case ERROR_CONNECT_BUILDER_BUSY:
            case ERROR_HANDSHAKE_FAILED:
            case ERROR_CONNECT_BUILDER_EXCEPTION:
                return true;
            default:
                break;
        }

        return false;
    }

    /*
     *   Return false if no handshake is needed; for the gateway types the selector is switched to mode 2
     */
    private boolean adjustSelectorMode(SessionConfig option, int type) {
        if (option == null) {
            return false;
        }

        if (!option.isVideoEnabled()) {
            return false;
        }

        if (option.quality == 4
                || option.quality == 10) {
            if (type == 4 || type == 5) {
                if (handshakeCallback instanceof ServerSelector) {
                    ((ServerSelector) handshakeCallback).setMode(2);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the error should be retried, for pause and ConnectContext.isRunning. The
     * checks run in order: no error gives false; a kicked builder treats fatal errors as handled;
     * AUTH_FAILED with height 1 and ack 1 reruns the current auth task; ack 0x0f marks a kick;
     * with option.encrypted, fatal errors, AUTH_FAILED with a null ack and AUTH_FAILED with ack 2
     * are retried; anything else gives false.
     */
    private boolean handleBuilderError(SessionError error) {
        if (error.error == null) {
            return false;
        }

        // Because kicked is never reset, this holds even when option.encrypted is false.
        if (kicked && isFatalError(error.error)) {
            return true;
        }

        if (error.error == BuilderError.ERROR_AUTH_FAILED
                && option.height == 1 && error.authAck != null
                && 1 == error.authAck) {
            // The current auth task is run again directly instead of going through postConnState.
            if (connState instanceof ConnectAuthState) {
                connState.run();
            }
            return true;
        }

        /*
         *  Kick user
         */
        if (error.error == BuilderError.ERROR_AUTH_FAILED
                && error.authAck != null
                && 0x0f == error.authAck) {
            // Recording the kick also sets the reported category to 5 through stateOverride.
            kicked = true;
            stateOverride = 5;
            return true;
        }

        if (option.encrypted) {
            if (isFatalError(error.error)) {
                return true;
            }

            if (error.error == BuilderError.ERROR_AUTH_FAILED
                    && error.authAck == null) {
                LOG.warn("[SessionBuilder-{}] onBuilderFailed ERROR_AUTH_FAILED authAck NPE", sessionId);
                return true;
            }

            // The null-ack case was handled just above, so unboxing authAck here cannot throw.
            if (error.error == BuilderError.ERROR_AUTH_FAILED
                    && error.authAck == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only a changed value is stored and logged; null is compared safely.
     */
    private final void setAuthAck(Integer authAck) {
        if (!ObjectsExt.nullSafeEquals(this.authAck, authAck)) {
            this.authAck = authAck;
            LOG.trace("authAck --> {}", authAck);
        }
    }

    /**
     * Synchronized; on a real change the outgoing task gets onFinished before being replaced,
     * while posting the same task again changes nothing and does not finish it. Returns the task
     * that is current afterwards.
     */
    private final synchronized ConnectionTask setConnState(ConnectionTask connState) {
        if (this.connState != connState) {

            LOG.info("[SessionBuilder-{}] setConnState --> [{}]", sessionId, connState != null ? connState.getTaskName() : null);

            if (this.connState != null) {
                this.connState.onFinished();
            }
            this.connState = connState;
        }
        return this.connState;
    }

    /**
     * 确保指定的状态及操作在builder运行的线程中执行
     *
     * @param runnable 待运行的操作
     */
    private synchronized void postRunnable(Runnable runnable) {
        if ((SessionInfo.STARTED != status)
                && (SessionInfo.RESUME != status)) {
            LOG.warn("[SessionBuilder-{}] Running builder had interrupted", sessionId);
            return;
        }

        if (handlerThread.isInterrupted()) {
            LOG.warn("[SessionBuilder-{}] Running thread executor had interrupted", sessionId);
            return;
        }
        handler.post(runnable);
    }

    public final void setExtraId(Long id) {
        sessionIdValue = id;
    }

    protected final void setDisconnectUuid(String srcUUid) {
        disconnectSrcUuid = srcUUid;
    }

    /**
     * On the builder thread the task starts synchronously inside the caller, so a result handler
     * can chain straight into the next task; from any other thread it is queued through
     * postRunnable.
     */
    protected final void postConnState(@NonNull ConnectionTask connState) {
        if (connState == null) {
            LOG.warn("[SessionBuilder-{}] empty ConnState", sessionId);
            return;
        }
        Runnable runner = new ConnStateRunner(connState);
        if (Thread.currentThread() == handlerThread) {
            // On current thread directly
            runner.run();
        } else {
            // Run or post onto the builder thread
            postRunnable(runner);
        }
    }

    /**
     * On success the next step is chosen in order: a server with a device category, or
     * recordEnabled, leads to a service token request; video leads to a handshake on the current
     * server alone; otherwise connect type 2 with option.secure leads to a relay check, and
     * anything else to the security check. Failure pauses.
     */
    protected void onInitResult(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            ServerBean server = getServer();
            SessionConfig option = getOption();
            if (!TextUtils.isEmpty(server.getDevCategory())) {
                postConnState(new ServiceTokenTask(this).setCategory(server.getCategory())
                        .setForceMode(option.multiMonitor));
            } else if (option.recordEnabled) {
                postConnState(new ServiceTokenTask(this).setForceMode(option.multiMonitor));
            } else if (option.isVideoEnabled()) {
                List<ServerBean> candidates = new ArrayList<>(Arrays.asList(server));
                HandshakeTask task = new HandshakeTask(this, candidates, option.frameRate,
                        handshakeCallback);
                // do handshake task
                postConnState(task);
            } else {
                //skip
                if (2 == server.getConnectType() && option.secure) {
                    postConnState(new ConnStateRelayCheckTask(this));
                } else {
                    postConnState(new ConnStateSecurityCheckTask(this));
                }
            }
        } else {
            pause();
        }
    }

    /**
     * On success the token's device uuid is copied into the builder's server copy before the token
     * is processed.
     */
    protected void onTokenResult(@NonNull ConnectionTask connState, boolean result) {
        lastConnState = (ServiceTokenTask) connState;
        if (result) {
            BraravikServiceTokenJson serviceToken = lastConnState.getServiceToken();
            ServerBean server = getServer();
            server.setDevUuid(serviceToken.getServer().getDevUUID());

            // capable is updated only when the builder's own capability has bit 61; it becomes
            // true only if the token's server capability has bit 61 as well, and otherwise keeps
            // its previous value, false by default. capable enables the wake-up path in
            // onHandshakeResult.
            if (null != braravikCapability && braravikCapability.getBit(61)) {
                BitFlags capabilityNew = serviceToken.getServer().getCapability();
                if (null != capabilityNew && capabilityNew.getBit(61)) {
                    setCapable(true);
                } else {
                    setCapable(false);
                }
            }
            onServiceTokenReady(lastConnState);
        } else {
            pause();
        }
    }

    /**
     * Applies the token: optional time limit and watermark for the later Session, permission bits
     * written into the connect option, then either a handshake over the token's candidates or a
     * direct selection.
     */
    private void onServiceTokenReady(ServiceTokenTask state) {
        getServer();
        SessionConfig option = getOption();
        SessionConnectOption connectOption = getConnectOption();

        BraravikServiceTokenJson.SessionControl sessionControl = state.getSessionControl();
        if (sessionControl != null) {
            sessionTimeLimit = SessionTimeLimit.from(sessionControl);
        }
        BraravikServiceTokenJson.WaterMark serviceWaterMark = state.getWaterMark();
        if (WatermarkConfig.hasContent(serviceWaterMark)) {
            watermarkConfig = WatermarkConfig.fromMark(serviceWaterMark,
                    ViewUtil.isTabletDevice(context));
        }

        // handle permission
        BitSet aggregatePerm;
        // May yield null, which every use below checks before touching bits.
        aggregatePerm = BitSetUtils.parseHexToBitSet(state.getAggregatePermission());

        // ứng dụng bổ sung quyền đã reture về tiến trỉnh kết nối
        if (3 == option.quality) {
            if ((null != braravikApi) && braravikApi.getBit(49)) {
                if (!braravikApi.getBit(47)
                        && null != aggregatePerm) {
                    BitSetHelper.setIfChanged(aggregatePerm, 17, true);
                    BitSetHelper.setIfChanged(aggregatePerm, 16, true);
                }
                // ứng dụng bổ sung quyền đã reture
                connectOption.toBuilderWithoutCopy().setAggregatePerm(BitSetUtils.hexOf(aggregatePerm));
            }
        } else {
            // Bits 18 and 19 are added when the API lacks bit 48.
            if ((null != braravikApi) && !braravikApi.getBit(48)
                    && null != aggregatePerm) {
                BitSetHelper.setIfChanged(aggregatePerm, 19, true);
                BitSetHelper.setIfChanged(aggregatePerm, 18, true);
            }
            // ứng dụng bổ sung quyền đã reture về tiến trỉnh kết nối
            connectOption.toBuilderWithoutCopy()
                    .setAggregatePerm(BitSetUtils.hexOf(aggregatePerm));

            // A missing permission bit 6 turns the voice call flag off in the connect option.
            if (null != aggregatePerm
                    && !BitSetHelper.getOrDefault(aggregatePerm, 6, false)) {
                connectOption.toBuilderWithoutCopy().setVoiceCall(false);
            }

            // Quality 0 with API bit 53 and permission bit 21 turns QUIC off in the connect
            // option.
            if (option.quality == 0
                    && null != braravikApi
                    && braravikApi.getBit(53)) {
                if (null != aggregatePerm
                        && BitSetHelper.getOrDefault(aggregatePerm, 21, false)) {
                    LOG.info("Force disabled QUIC supported for CSR session");
                    connectOption.toBuilderWithoutCopy().setHasQuic(false);
                }
            }
        }

        List<ServerBean> candidates = state.getCandidates();
        // select is called here only to read the device type; the else branch calls it again after
        // adjustSelectorMode may have changed the selector's mode.
        if (adjustSelectorMode(option, handshakeCallback.select(candidates).getDeviceType())) {
            HandshakeTask task = new HandshakeTask(this, candidates, option.frameRate, handshakeCallback);
            // Four probes by default, five when the API has bit 53 and permission bit 21 is set.
            int probeCount = 4;
            if (null != braravikApi && braravikApi.getBit(53)
                    && null != aggregatePerm
                    && BitSetHelper.getOrDefault(aggregatePerm, 21, false)) {
                // one more probe when QUIC is force disabled
                probeCount += 1;
            }
            task.setProbeCount(probeCount);
            // do handshake task
            postConnState(task);
        } else {
            // get selected and sign it as current server for next connection
            ServerBean selected = handshakeCallback.select(candidates);
            // The chosen candidate becomes the current server through setServer, so srcUuid keeps
            // its earlier value if it was already set.
            setServer(selected);
            if (2 == selected.getConnectType() && option.secure) {
                postConnState(new ConnStateRelayCheckTask(this));
            } else {
                postConnState(new ConnStateSecurityCheckTask(this));
            }
        }
    }

    /**
     * Success clears the wake-up timer and moves on to the relay or security check. On failure a
     * capable server first gets a WakeupTask and a start time; a later ERROR_HANDSHAKE_FAILED
     * within RETRY_TIMEOUT_MS restarts the chain, so with a start at t=0 a failure at t=25000
     * restarts and one at t=41000 pauses.
     */
    protected void onHandshakeResult(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            handshakeStartTime = 0;
            ServerBean server = getServer();
            SessionConfig option = getOption();
            if (2 == server.getConnectType() && option.secure) {
                postConnState(new ConnStateRelayCheckTask(this));
            } else {
                postConnState(new ConnStateSecurityCheckTask(this));
            }
        } else {
            if (capable && handshakeStartTime == 0) {
                handshakeStartTime = System.currentTimeMillis();
                postConnState(new WakeupTask(this));
                return;
            }

            // getState builds a whole snapshot here just to read the current error.
            if (capable && (getState().error == BuilderError.ERROR_HANDSHAKE_FAILED
                    && (System.currentTimeMillis() - handshakeStartTime) <= RETRY_TIMEOUT_MS)) {
                onWakeupResult(connState, true);
                return;
            }

            handshakeStartTime = 0;
            pause();
        }
    }

    /**
     * Success mirrors retry: only from STARTED or RESUME, errors cleared, RESUME, then a new init
     * task. handshakeStartTime is not reset, so the wake-up window keeps counting across the
     * restarted chain.
     */
    protected void onWakeupResult(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            synchronized (this) {
                LOG.trace("");
                if (status != SessionInfo.STARTED && status != SessionInfo.RESUME) {
                    LOG.warn("[SessionBuilder-{}] onConnStateWakeupResult, illegal builder status:{}", sessionId, status);
                    return;
                }
                clearError();
                setStatus(SessionInfo.RESUME);
            }
            postConnState(new ConnStateInitTask(this));
        } else {
            pause();
        }
    }

    /**
     * For connect type 2 a server with multiple-relay support gets a CommandAuthTask with the
     * session type's name and "newSession"; all other servers go straight to ConnectAuthState with
     * the user credentials.
     */
    protected void onSrsResult(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            ServerBean server = getServer();
            if (server.getConnectType() == 2) {
                if (server.isMultipleRelaySupported()) {
                    String version = SessionTypeNames.toTypeName(sessionType);
                    postConnState(new CommandAuthTask(this, version,
                            "newSession", new Pair<>(userInfoKey, userInfoValue)));
                } else {
                    LOG.warn(("[SessionBuilder-{}] SRS not supports multiple-relay"), sessionId);
                    postConnState(new ConnectAuthState(this, jniClient, new Pair<>(userInfoKey, userInfoValue)));
                }
            } else {
                postConnState(new ConnectAuthState(this, jniClient, new Pair<>(userInfoKey, userInfoValue)));
            }
        } else {
            pause();
        }
    }

    /**
     * With QUIC support and neither relay host nor relay address on the server, a MeshRelayTask is
     * built from server fields; otherwise the chain moves on to authentication.
     */
    protected void onMeshRelayResult(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            LOG.trace("hasMeshRelay:{}", option.isQuicSupported());
            ServerBean server = getServer();
            if (option.isQuicSupported()
                    && TextUtils.isEmpty(server.getRelayHost())
                    && TextUtils.isEmpty(server.getRelayAddress())) {
                RelayInfoTask.RelayInfoBuilder relayInfoBuilder = new RelayInfoTask
                        .RelayInfoBuilder()
                        .withCategory(SessionTypeNames.toTypeNameAlt(sessionType))
                        .withGen(2)
                        .withRelaySrcKey(server.getUserName())
                        .withRelayServerIp(server.getDeviceKey())
                        .withRelayServerPort(server.getTimeout());
                postConnState(new MeshRelayTask(this, relayInfoBuilder));
            } else {
                postConnState(new ConnectAuthState(this, jniClient, new Pair<>(userInfoKey, userInfoValue)));
            }
        } else {
            pause();
        }
    }

    /**
     * Posts the auth task whatever the result; nothing here pauses.
     */
    protected void onConnAuthResult(@NonNull ConnectionTask connState, boolean result) {
        LOG.trace("result:{}", result);
        postConnState(new ConnectAuthState(this, jniClient, new Pair<>(userInfoKey, userInfoValue)));
    }

    protected void onRelayCheckResult(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            postConnState(new ConnStateSecurityCheckTask(this));
        } else {
            pause();
        }
    }

    /**
     * READY ends the chain: getSession stops waiting, and postRunnable and ConnStateRunner refuse
     * further tasks because the status is neither STARTED nor RESUME.
     */
    protected void onConnReady(@NonNull ConnectionTask connState, boolean result) {
        if (result) {
            setStatus(SessionInfo.READY);
        } else {
            pause();
        }
    }

    /**
     * Hands the native auth outcome to the current ConnectAuthState. connState is read once into a
     * local; if no auth task is current, ERROR_SESSION_CONNECT_FAILED is recorded, which is fatal,
     * so pause retries it only when option.encrypted is set or the builder was kicked.
     */
    @Override
    public void onAuthDone(int authAck, @NonNull BuilderError2 result, @NonNull ServerInfoBean serverInfo, @Nullable ConnBenchmark connBenchmark) {
        ConnectionTask connState = this.connState;
        if ((null == connState) || !(connState instanceof ConnectAuthState)) {
            LOG.warn("[SessionBuilder-{}] IllegalState, can't find ConnStateDoAuth, mConnState:{}", sessionId, this.connState);
            setError(BuilderError.ERROR_SESSION_CONNECT_FAILED, null);
            pause();
            return;
        }
        ((ConnectAuthState) connState).setConnectResult(authAck, result, serverInfo, connBenchmark);
    }

    @Override
    public String toString() {
        return "SessionBuilder{ "
                + "sid=" + sessionId
                + ", suuid='" + srcUuid + '\''
                + ", status=" + status
                + ", stype=" + sessionType
                + ", error='" + errorMessage + '\''
                + ", ack=" + authAck
                + '}';
    }

    /**
     * Wraps one task for the handler: the status and thread checks run under the monitor, then the
     * task becomes current and is executed with connStateContext outside the lock.
     */
    private final class ConnStateRunner implements Runnable {
        private final ConnectionTask connState;

        public ConnStateRunner(ConnectionTask connState) {
            this.connState = connState;
        }

        @Override
        public void run() {
            synchronized (SessionBuilder2.this) {
                if (this.connState == null) {
                    LOG.warn("[SessionBuilder-{}] empty ConnState", sessionId);
                    return;
                } else if ((SessionInfo.STARTED != status)
                        && (SessionInfo.RESUME != status)) {
                    LOG.warn("[SessionBuilder-{}] [{}] Running builder had interrupted", sessionId, connState.getTaskName());
                    return;
                } else if (handlerThread.isInterrupted()) {
                    LOG.warn("[SessionBuilder-{}] [{}] Running thread executor had interrupted", sessionId, connState.getTaskName());
                    return;
                }
            }
            // setConnState returns the task now current, which is this runner's task unless it was
            // null.
            ConnectionTask connState1 = setConnState(connState);

            if (connState1 != null) {
                // If connection already done in previous call, should not next the state task
                if (!connState1.isConnected() && connState1.isIdle()) {
                    // A task that reports itself connected or not idle is not executed again, so
                    // re-posting it only logs.
                    connState1.execute(connStateContext);
                } else {
                    LOG.warn("[SessionBuilder-{}] [{}] not idle or had already executed successfully", sessionId, connState.getTaskName());
                }
            } else {
                LOG.warn("[SessionBuilder-{}] empty ConnState to run", sessionId);
            }
        }
    }

    /**
     * The builder as seen by every task through execute; getters read the builder's live fields
     * and setters route to its private methods.
     */
    private final ConnectContext connStateContext = new ConnectContext() {
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean isRunning() {
            // Not a pure query: handleBuilderError can mark a kick, change the category or rerun
            // the auth task.
            return SessionBuilder2.this.handleBuilderError(SessionBuilder2.this.getState());
        }

        @Override
        public RemotePreferences getSessionStatus() {
            // Looks the preferences up again on every call instead of reusing the constructor's
            // read.
            return AppComponent.AppComponentLocator
                    .find(context.getApplicationContext())
                    .registerPrefListener(null);
        }

        @Override
        public int getFlags() {
            // Returns maxRetry, which the constructor took from Builder.setType.
            return maxRetry;
        }

        @Override
        public ServerBean getServer() {
            // Returns the builder's own server copy, not a fresh clone.
            return server;
        }

        @Override
        public void setSelectedServer(ServerBean server) {
            // Goes through setServer, so the selection is cloned and srcUuid is filled only if
            // still empty.
            SessionBuilder2.this.setServer(server);
        }

        @Override
        public SessionInfoBuilder getSessionInfo() {
            return sessionHolder;
        }

        @Override
        public void setServerList(List<ServerBean> servers) {
            SessionBuilder2.this.setServerList(servers);
        }

        @Override
        public boolean isCancelled() {
            return option.encrypted;
        }

        @Override
        public void reportError(BuilderError error, String errorMessage) {
            SessionBuilder2.this.setError(error, errorMessage);
        }

        @Override
        public void setPendingReason(Integer authAck) {
            SessionBuilder2.this.setAuthAck(authAck);
        }

        @Override
        public Pair<String, String> getCredentials() {
            return new Pair<>(userInfoKey, userInfoValue);
        }

        @Override
        public void setServerInfo(ServerInfoBean serverInfo) {
            // getSession later passes this value to createSession.
            SessionBuilder2.this.serverInfo = serverInfo;
        }

        @Override
        public AccountItem getOptions() {
            return account;
        }

        @Override
        public long getId() {
            return sessionId;
        }

        @Override
        public BuilderError getConnectState() {
            // Returns the current error field, which may be null after clearError.
            return error;
        }

        @Override
        @NonNull
        public SessionConfig getAuthBean() {
            return option;
        }

        @Override
        public SessionConnectOption getConnectOption() {
            return connectOption;
        }

        @Override
        public BraravikProvider getServerSettings() {
            return braravikContextHolder;
        }

        @Override
        public ClientInfoBean getClientInfo() {
            return clientInfo;
        }

        @Override
        public void setTag(String disconnectSrcUuid) {
            LOG.debug("chose the target src uuid:{} to disconnect for concurrent session", disconnectSrcUuid);
            SessionBuilder2.this.setDisconnectUuid(disconnectSrcUuid);
        }
    };
}
