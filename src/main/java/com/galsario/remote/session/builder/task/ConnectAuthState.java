/*
 * Runs the authentication step of a remote-session connection. It derives an auth key from the
 * credentials and the server's salt, then adjusts the connect options and either starts a new
 * native session through ConnectorAuthHelper or re-authenticates an existing one. Either path
 * blocks on awaitResult until setConnectResult feeds the outcome back. Server error codes are
 * mapped to SessionBuilder.BuilderError values. The stored result and benchmark later fill the
 * SessionInfoBuilder in onPrepare on success, or in onConnectError on failure. run() disconnects
 * and clears the session state, so the next execute starts over.
 */
package com.galsario.remote.session.builder.task;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ResolutionConfig;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.builder.ConnectorAuthHelper;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.utils.ConnectionKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectAuthState extends ConnectionTask {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Wraps the JNILib2 facade passed to the constructor. All session starts, reconnects, result
     * waits and disconnects in this task go through this one helper.
     */
    private final ConnectorAuthHelper      sessionBuilder;
    /**
     * first is used as the spid and second as the password when the auth key is built.
     */
    private final Pair<String, String>     credentials;
    /**
     * Null means no native session exists yet, so execute starts one. Any non-null value sends
     * execute down the doAuth path instead. run() resets it to null.
     */
    private       Long                     sessionId;
    /**
     * Connect duration captured when doAuth begins, and 0 otherwise. onPrepare subtracts it so the
     * reported RTT covers only the auth part.
     */
    private long                           authStartTime;
    /**
     * Last outcome returned by awaitResult. It is read by onPrepare and onConnectError and cleared
     * by run().
     */
    @Nullable
    private       ConnectorAuthHelper.PendingResult connectResult;
    /**
     * Set only through setConnectResult. Its fields are copied into the tracking builder when it
     * is non-null.
     */
    @Nullable
    private       ConnBenchmark            benchmark;

    public ConnectAuthState(final TaskListener listener, @NonNull JNILib2 libFacade, @NonNull Pair<String, String> credentials) {
        super(listener);
        this.sessionBuilder = new ConnectorAuthHelper(libFacade);
        this.credentials = credentials;
    }

    @Override
    public void execute(final ConnectContext context) {
        LOG.trace("");

        // doStart is called here and again inside doAuth and connectAndAuth, so it runs at least
        // twice per execute.
        doStart(context);

        LOG.trace("mSessionId:{}",sessionId);

        ServerBean server = context.getServer();
        SessionConfig sessionConfig = context.getAuthBean();

        final String spid = credentials.first;
        final String pwd = credentials.second;
        byte[] salt = server.getSalt();
        // Quality 3 builds the key with a null salt; every other quality uses the server salt.
        byte[] ckey = 3 == sessionConfig.quality ? null : salt;
        byte[] auth = null;
        try {
            // Any exception during key generation is only logged. The server then receives a null
            // session auth and the connection still proceeds.
            auth = ConnectionKeys.AuthKeys.AuthKeyBuilder.fromBean(getAuthType(server), server)
                    .setSpid(spid)
                    .setPwd(pwd)
                    .setSalt(ckey)
                    .build().get();
        } catch (Exception e) {
            LOG.error("Generate SessionAuth exception:\n", e);
        }

        server.setSessionAuth(auth);

        if (sessionConfig.isAudioEnabled()) {
            LOG.info("ConnStateDoAuth sleep 4000 ms");
            try {
                // Holds this thread for 4000 ms when audio is enabled, before any connect call is
                // made.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                LOG.warn("ConnStateDoAuth delay exception:\n", e);
                // Restores the interrupt flag, then run() disconnects and resets state before the
                // cancel is reported and the task stops unsuccessfully.
                Thread.currentThread().interrupt();
                run();
                context.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                doStop(context, false);
                return;
            }
        }

        SessionConnectOption connectOption = context.getConnectOption();
        SessionConnectOption.SessionConnectOptionBuilder optionBuilder = connectOption.toBuilderWithoutCopy();
        // Decides between starting a fresh session (no id stored yet) and re-authenticating the
        // session already held in sessionId.
        boolean needStartSession = sessionId == null;
        if (needStartSession) {
            ResolutionConfig.DeviceResolutionSizeProvider provider =
                    new ResolutionConfig.DeviceResolutionSizeProvider(context.getContext());
            Point resolution = provider.resolve(sessionConfig.transport);
						// Stays false when transport is null. Any transport not listed below also
						// leaves best-fit resolution off.
						boolean fixResolution = false;
						if (sessionConfig.transport != null) {
								switch (sessionConfig.transport) {
										case RESOLUTION_1280_800:
										case RESOLUTION_1366_768:
										case RESOLUTION_1600_900:
										case RESOLUTION_1920_1080:
										case RESOLUTION_CLIENT_NATIVE:
												fixResolution = true;
												break;
										default:
												fixResolution = false;
								}
						};
            optionBuilder.setBestFitResolution(fixResolution)
                    .setResolution(resolution);

            if (server.getRdpAddr() != null) optionBuilder.setRdpAddr(server.getRdpAddr());
            // WHA is touched only for connect type 5 at quality 0. It is then enabled exactly when
            // the config is not compressed.
            if (5 == server.getConnectType() &&
                    sessionConfig.quality == 0) {
                optionBuilder.setEnableWHA(!sessionConfig.compressed);
            }
            // Multi-monitor needs both server feature 31 and lockOnExit.
            boolean useMultiDisplay = server.supportsFeature(31) && sessionConfig.lockOnExit;
            optionBuilder.setMultiMonitor(useMultiDisplay);

            // For example, input enabled with print disabled asks the user to elevate; input
            // enabled with print enabled does not.
            boolean needsElevation = sessionConfig.inputEnabled && !sessionConfig.printEnabled;
            optionBuilder.setAskUserToElevate(needsElevation);

            connectAndAuth(context, server, connectOption, context.getClientInfo());
        } else {
            if (server.getRdpAddr() != null) optionBuilder.setRdpAddr(server.getRdpAddr());
            doAuth(context, server, connectOption, sessionId);
        }
    }

    /**
     * Reconnects the stored session and waits for the server's answer, ending the task with doStop
     * in every branch except one. If connect() fails, the session is dropped via run() and the
     * task is stopped only when canStart() is false. The boolean result is not used by execute.
     */
    private boolean doAuth(
            ConnectContext context,
            ServerBean server,
            SessionConnectOption connectOption,
            final Long sessionId
    ) {
        LOG.trace("+");
        boolean result = false;
        boolean cancel = false;

        // Must run before connecting so onPrepare can subtract this moment from the total connect
        // duration.
        recordStartTime();

        doStart(context);

        if (sessionBuilder.connect(sessionId, server, connectOption)) {
            SessionBuilder.BuilderError error = null;
            String detail = null;
            // An interrupt raised before waiting counts as a cancel without calling awaitResult.
            if (Thread.currentThread().isInterrupted()) {
                cancel = true;
            } else {
                try {
                    connectResult = sessionBuilder.awaitResult();
                    if (connectResult != null) {
                        // The server ack is passed on as the pending reason whether the result
                        // succeeded or not. It is null when no serverInfo came back.
                        context.setPendingReason(
                                connectResult.serverInfo != null ? connectResult.serverInfo.ack : null
                        );
                        if (connectResult.success) {
                            result = true;
                        } else {
                            error = mapServerError(connectResult.serverInfo, connectResult.error.builderError);
                            detail = connectResult.serverInfo != null ? connectResult.serverInfo.message : null;
                        }
                    } else {
                        // A null result from awaitResult is treated as a plain connect failure.
                        error = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    }
                } catch (InterruptedException e) {
                    LOG.trace("doAuth exception:\n", e);
                    Thread.currentThread().interrupt();
                    cancel = true;
                }
            }
            if (cancel) {
                error = SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL;
                run();
            }
            if (result) {
                context.setServerInfo(connectResult.serverInfo);
                doStop(context, true);
            } else {
                context.reportError(error, detail);
                doStop(context, false);
            }
        } else {
            // The session is disconnected and cleared first. canStart() then decides whether the
            // error is reported or the task is left open.
            run();
            if (!canStart()) {
                context.reportError(SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED, null);
                doStop(context, false);
            }
        }
        LOG.trace("-");

        return result;
    }

    /**
     * Starts a new native session and waits for its outcome. The task always ends with doStop,
     * which is true only when the server reported success. A zero id from startSession counts as a
     * failed start and skips the wait.
     */
    private void connectAndAuth(
            ConnectContext context,
            ServerBean server,
            SessionConnectOption connectOption,
            ClientInfoBean clientInfo
    ) {
        LOG.trace("+");
        LOG.trace("SessionConnectOption:{}", connectOption);

        SessionBuilder.BuilderError error = null;
        boolean result = false;
        boolean cancel = false;
        String detail = null;
        doStart(context);
        long sessionId = sessionBuilder.startSession(server, connectOption, context.getId(), clientInfo);
        // The id is stored before the zero check, so sessionId becomes non-null even for a failed
        // start.
        setSessionId(sessionId);

        if (sessionId != 0) {
            if(!Thread.currentThread().isInterrupted()) {
                try {
                    connectResult = sessionBuilder.awaitResult();
                    if (connectResult != null) {
                        context.setPendingReason(connectResult.serverInfo != null ? connectResult.serverInfo.ack : null);
                        if (connectResult.success) {
                            result = true;
                        } else {
                            error = mapServerError(connectResult.serverInfo, connectResult.error.builderError);
                            detail = connectResult.serverInfo != null ? connectResult.serverInfo.message : null;
                        }
                    } else {
                        error = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    }
                } catch (InterruptedException e) {
                    LOG.trace("connectAndAuth exception:\n", e);
                    Thread.currentThread().interrupt();
                    cancel = true;
                }
            } else {
                // An interrupt already pending after startSession is handled as a cancel. The
                // cancel branch then disconnects through run().
                cancel = true;
            }
            if (cancel) {
                error = SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL;
                run();
            }
        } else {
            error = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
        }
        // On success the server info is handed to the context. Otherwise error is always set by
        // one of the branches above, and detail carries the server message when present.
        if (result) {
            context.setServerInfo(connectResult.serverInfo);
            doStop(context, true);
        } else {
            context.reportError(error, detail);
            doStop(context, false);
        }

        LOG.trace("-");
    }

    @SuppressLint("SwitchIntDef")
    static SessionBuilder.BuilderError mapServerError(
            final ServerInfoBean serverInfo,
            final SessionBuilder.BuilderError2 error
    ) {
        LOG.trace("");
        SessionBuilder.BuilderError errorMap;
        if (serverInfo != null) {
            switch (serverInfo.error) {
                case 1:
                    errorMap = SessionBuilder.BuilderError.ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE;
                    break;
                case 3:
                    errorMap = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    break;
                case 4:
                    errorMap = SessionBuilder.BuilderError.ERROR_AUTH_OSC_EXPIRED;
                    break;
                case 5:
                    errorMap = SessionBuilder.BuilderError.ERROR_AUTH_OSC_INVALID;
                    break;
                case 6:
                    errorMap = SessionBuilder.BuilderError.ERROR_AUTH_ACCOUNT_LOCKED;
                    break;
                default:
                    switch (serverInfo.ack) {
                        case -1:
                            errorMap = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                            break;
                        case 0:
                            errorMap = mapBuilderError(error);
                            // An ack of 0 with BUILDER_ERROR_NONE yields ERROR_NONE, which is
                            // logged. onConnectError later skips tracking for that value.
                            if (SessionBuilder.BuilderError.ERROR_NONE == errorMap) {
                                LOG.warn("should not meet such case, ack:{}, error:{}", serverInfo.ack, error);
                            }
                            break;
                        default:
                            errorMap = SessionBuilder.BuilderError.ERROR_AUTH_BY_REASON;
                            break;
                    }
                    break;
            }
        } else {
            errorMap = mapBuilderError(error);
        }
        return errorMap;
    }

    /**
     * Null and every unlisted builder error map to ERROR_SESSION_CONNECT_FAILED. Only auth and
     * socket-proxy auth failures get specific codes.
     */
    static SessionBuilder.BuilderError mapBuilderError(
            final SessionBuilder.BuilderError2 error
    ) {
        if(error == null)
            return SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;

        switch (error) {
            case BUILDER_ERROR_NONE:
                LOG.warn("should not meet such case, error:{}", error);
                return SessionBuilder.BuilderError.ERROR_NONE;

            case BUILDER_ERROR_AUTH:
                return SessionBuilder.BuilderError.ERROR_AUTH_BY_REASON;

            case BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED:
                return SessionBuilder.BuilderError.ERROR_AUTH_PROXY;

            default:
                return SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
        }
    }

    @Override
    protected void onPrepare(
            @NonNull SessionInfoBuilder builder,
            @NonNull ServerBean bean
    ) {
        LOG.trace("");
        // authStartTime is 0 unless doAuth recorded it. For example, with a connect duration of 900
        // and authStartTime of 0 the RTT is 900; if doAuth recorded 300, it is 600.
        builder.addRtt(getConnectDuration() - authStartTime, getStartTime(), getStopTime());
        builder.setChunkSize(6);

        ServerInfoBean serverInfo = connectResult != null ? connectResult.serverInfo : null;

        String host;
        LOG.trace("serverInfo:{}", connectResult);

        // Prefers the streamer version from the server bean and falls back to the version reported
        // in serverInfo. The host is left unset when both are missing.
        host = bean.getStreamerVersion();
        if (host == null
                && serverInfo != null)
            host = serverInfo.versionStr();
        if (host != null)
            builder.setHost(host);

        // Only applies to server type 2. Any of the three team entitlements gives height 1;
        // otherwise height 2 or 3 follows the first enabled feature. Height is left unset when
        // none apply.
        if (2 == bean.getServerType()) {
            FeatureManager mgr = FeatureViewModel.getInstance().getFeatureSet();
            boolean isTeamSession = mgr.isTeamEntitled("business_team") ||
                    mgr.isTeamEntitled("support_team") ||
                    mgr.isTeamEntitled("rmm_team");
            if (!isTeamSession) {
                if (mgr.isFeatureEnabled("anywhere_access")) {
                    builder.setHeight(2);
                } else if (mgr.isFeatureEnabled("galsario_freemium")) {
                    builder.setHeight(3);
                }
            } else {
                builder.setHeight(1);
            }
        }

        if (serverInfo != null)
            builder.setConnType(serverInfo.sessionConnType());

        if (benchmark != null) {
            builder.setFpsTarget(benchmark.error);
            // Benchmark values are narrowed to int with casts.
            builder.setMtu((int) benchmark.t_quic_cmd_bindr);
            builder.setBufferSize((int) benchmark.t_quic_cmd_regr);
            builder.setScale((int) benchmark.t_quic_session);
            builder.setTtl((int) benchmark.t_quic_relay);
        }
    }

    @Override
    protected void onConnectError(
            @NonNull SessionInfoBuilder builder,
            @NonNull SessionBuilder.BuilderError error
    ) {
        LOG.trace("");
        // Cancels, ERROR_NONE and null are returned early, so user cancellation produces no
        // tracking entry.
        if (error == null
            || SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == error
            || SessionBuilder.BuilderError.ERROR_NONE == error) {
            LOG.trace("ConnStateDoAuth skip tracking, no match error type:{}", error);
            return;
        }

        builder.setTls(false, error);

        if (connectResult != null
                && connectResult.error != null) {
            try {
                // A connection id from the native error, if non-empty, tags the session. An
                // IllegalArgumentException from getConnId is logged and skipped.
                String connId = connectResult.error.getConnId();
                if (!TextUtils.isEmpty(connId))
                    builder.setSessionTag(connId);
            } catch (IllegalArgumentException e) {
                LOG.warn("IllegalArgumentException ex:\n", e);
            }
        }

        // handle error code, and sending tracking.
        try {
            // The connection entry is created from the builder before the connection type and
            // benchmark values below are set on it.
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(builder));
        } catch (NullPointerException e) {
            LOG.warn("ConnStateDoAuth doErrorTracking tracking exception: can't get tracking code from {}", error);
        }

        ServerInfoBean serverInfo = connectResult != null ? connectResult.serverInfo : null;

        if (serverInfo != null) {
            builder.setConnType(serverInfo.sessionConnType());
        }

        // Unlike onPrepare, the TTL is not copied here. The QUIC entry is reported only when
        // benchmark data exists.
        if (benchmark != null) {
            builder.setFpsTarget(benchmark.error);
            builder.setMtu((int) benchmark.t_quic_cmd_bindr);
            builder.setBufferSize((int) benchmark.t_quic_cmd_regr);
            builder.setScale((int) benchmark.t_quic_session);
            try {
                TrackingHelper.report(TrackingEntryFactory.createQuicEntry(builder));
            } catch (NullPointerException e) {
                LOG.warn("ConnStateDoAuth doErrorTracking TrackingQuicEntry exception:", e);
            }
        }
    }

    @Override
    public String getTaskName() {
        return "ConnStateDoAuth";
    }

    @Override
    public void run() {
        LOG.trace("+, isIdle:{}", isIdle());
        sessionBuilder.disconnect(sessionId);
        sessionId = null;
        connectResult = null;
        authStartTime = 0;
        LOG.trace("-");
    }

    private void recordStartTime() {
        authStartTime = getConnectDuration();
    }

    private void setSessionId(Long id) {
        LOG.trace("setSessionId --> {}", id);
        sessionId = id;
    }

    /**
     * Keeps the benchmark for later tracking and forwards the state change to the same
     * ConnectorAuthHelper whose awaitResult doAuth and connectAndAuth wait on.
     */
    public void setConnectResult(
            int opType,
            @NonNull SessionBuilder.BuilderError2 error,
            @NonNull ServerInfoBean serverInfo,
            @Nullable ConnBenchmark benchmark
    ) {
        this.benchmark = benchmark;
        sessionBuilder.onStateChanged(opType, error, serverInfo);
    }
}
