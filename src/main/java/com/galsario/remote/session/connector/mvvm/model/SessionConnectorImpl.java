/*
 * Keeps one connector session in step with a bound client service and reports its progress to a
 * single ConnectCallback. unbind() binds the proxy, and onBound then registers builderCallback and
 * clientServiceCallback. A started StreamerStatus marks the service connected, pushes the stored
 * ProxySettings and runs any connect() that was queued before then; otherwise connect() starts the
 * session at once and records its id. builderCallback turns status events for the tracked id into
 * ConnectResource and ConnectResult values. A sessionId of 0 means no session is tracked, and the
 * getters, cancel() and stop() then do nothing.
 */
package com.galsario.remote.session.connector.mvvm.model;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.proxy.ProxySettings;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientCallback;
import com.galsario.remote.service.EmptySessionCallback;
import com.galsario.remote.service.StreamerStatus;
import com.galsario.remote.session.builder.CommandBuilder;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.utils.AccessFlags;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.SessionCodes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConnectorImpl implements SessionConnector {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final Context context;

    /**
     * Id of the tracked session, written only through updateSessionId(); 0 means none, which makes
     * the getters return null and makes cancel() and stop() return early.
     */
    private long sessionId = 0;

    // expected action while service is connected
    private boolean pendingConnect;

    /**
     * Set only when a started status reaches clientServiceCallback and cleared in onUnbinding and
     * onUnbound; connect() queues its request while it is false.
     */
    private boolean clientServiceConnected;

    /**
     * Last target passed to connect(); it is kept so a queued start can use it later and so
     * onSessionStatus can derive subId, and nothing clears it.
     */
    private ServerBean serverBean;
    private SessionConfig sessionOption;

    @Nullable
    private ConnectCallback callback;

    /**
     * Applied to the service only when a started status arrives, so a later setOptions() call
     * takes effect at the next started status.
     */
    private ProxySettings options;

    public SessionConnectorImpl(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Stores an id returned by the service or reported by an event, and logs when the stored value
     * is 0, for example when doConnectorStart returns 0, since the connector then behaves as if no
     * session is tracked.
     */
    private void updateSessionId(long updatedId) {
        if (this.sessionId != updatedId) {
            this.sessionId = updatedId;
        }
        if (this.sessionId == 0) {
            logger.info("assign an invalid sessionId:{}", updatedId);
        }
    }

    /**
     * Calls clientService.unbind(context); finalize() reaches this method as well.
     */
    public void bind() {
        logger.trace("this:{}", this);
        clientService.unbind(context);
    }

    /**
     * Asks the service on every call for the session behind the tracked id; nothing is cached
     * here.
     */
    @Nullable
    public Session getBuilder() {
        if (this.sessionId == 0) {
            return null;
        } else {
            return clientService.getSession(this.sessionId);
        }
    }

    @Nullable
    public ServerBean getServerBean() {
        if (this.sessionId == 0) {
            return null;
        } else {
            return clientService.getConnectorServer(this.sessionId);
        }
    }

    /**
     * Clears pendingConnect before the id check, so a connect queued before the service started is
     * dropped even though no session id exists yet to stop.
     */
    public void cancel() {
        logger.trace("this:{}", this);
        this.pendingConnect = false;
        if (this.sessionId == 0) return;

        clientService.doConnectorStop(this.sessionId);
    }

    public void setOptions(@NonNull ProxySettings options) {
        this.options = options;
    }

    /**
     * Returns the new session id, or 0 when the request is queued; the id of a queued session is
     * never returned and can only be reached through the getters once the service has started it.
     */
    public long connect(@NonNull ServerBean serverBean, @NonNull SessionConfig sessionOption) {
        logger.trace("this:{}", this);
        // The target is stored before branching because the queued path in clientServiceCallback
        // and the id matching in onSessionStatus both read these fields later.
        this.serverBean = serverBean;
        this.sessionOption = sessionOption;

        // When queued, a running result with id 0 is sent at once; calling connect() twice before
        // the service starts keeps only the second target and starts one session.
        if (!this.clientServiceConnected) {
            this.pendingConnect = true;
            if (this.callback != null) {
                this.callback.onResult(ConnectResource.running(ConnectResult.running(0, serverBean, sessionOption)));
            }
            return 0;
        } else {
            // The id returned by doConnectorStart becomes the tracked id and replaces any earlier
            // one.
            updateSessionId(clientService.doConnectorStart(serverBean, sessionOption));
            logger.debug("session id:{}", sessionId);
            return this.sessionId;
        }
    }

    @Nullable
    public SessionConfig getSessionOption() {
        if (this.sessionId == 0) {
            return null;
        } else {
            return clientService.getConnectorOption(this.sessionId);
        }
    }

    /**
     * Runs super.finalize() and then bind(), which calls clientService.unbind(context) when the
     * garbage collector finalizes this object.
     */
    @Override
    protected void finalize() throws Throwable {
        logger.trace("this:{}", this);
        super.finalize();
        bind();
    }

    public void setCallback(@Nullable ConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * bind to the underlying connector service; the callbacks are registered once it is bound
     */
    public void unbind() {
        logger.trace("this:{}", this);

        // Binding alone does not mark the service connected; clientServiceConnected turns true
        // only when clientServiceCallback later sees a started status.
        clientService.bind(context);
        clientService.doCloudStart();
    }

    /**
     * Calls doConnectorResume for the tracked id and does nothing when the id is 0.
     */
    public void stop() {
        logger.trace("this:{}", this);
        if (this.sessionId == 0) return;
        clientService.doConnectorResume(this.sessionId);
    }

    /**
     * Receives service state changes once onBound has registered it; this override ignores a null
     * or not-started status, and in particular never clears clientServiceConnected.
     */
    private final EmptyClientCallback clientServiceCallback = new EmptyClientCallback() {
        @Override
        public void onStateChanged(StreamerStatus status) {
            super.onStateChanged(status);

            if (status != null && status.isStarted()) {
                clientServiceConnected = true;

                if (options != null) {
                    // The degradation option is sent only when the preference enables it, with 1
                    // when the proxy is enabled and 0 otherwise; the timeout options below take
                    // whatever ProxySettings.resolveProxyPort returns for each index.
                    if (PreferenceUtils.isNetworkDegradationEnabled())
                        clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_ENABLE_NETWORK_DEGRADATION, options.isProxyEnabled() ? 1 : 0);
                    clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT, options.resolveProxyPort(0));
                    clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_FILE, options.resolveProxyPort(3));
                    clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_CHAT, options.resolveProxyPort(2));
                    clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_CMPT, options.resolveProxyPort(4));
                    clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_CMPT, options.resolveProxyPort(10));
                }

                // The queued start runs after the options are sent, so the session begins with
                // them applied, and clearing pendingConnect afterwards keeps a second started
                // status from starting another session.
                if (pendingConnect) {
                    logger.info("execute the pending action when ClientServiceConnection connected");

                    long id = clientService.doConnectorStart(serverBean, sessionOption);
                    updateSessionId(id);
                    pendingConnect = false;
                }
            }
        }
    };
    /**
     * Proxy whose hooks tie callback registration to the binding: both callbacks are registered in
     * onBound and removed in onUnbinding and onUnbound.
     */
    private final ClientServiceProxy clientService = new ClientServiceProxy() {
        @Override
        public void onBound(ClientServiceApi serviceApi) {
            logger.trace("");
            registerBuilderListener(builderCallback);
            registerClient(clientServiceCallback);
        }

        @Override
        public void onUnbinding(ClientServiceApi serviceApi) {
            // Unregisters only when a service api is given, but always clears the queued connect
            // and the connected flag, so a connect made before a rebind must be issued again.
            if (serviceApi != null) {
                unregisterBuilderListener(builderCallback);
                unregisterClient(clientServiceCallback);
            }
            pendingConnect = false;
            clientServiceConnected = false;
        }

        @Override
        public void onUnbound(ClientServiceApi serviceApi) {
            if (serviceApi != null) {
                unregisterBuilderListener(builderCallback);
                unregisterClient(clientServiceCallback);
            }
            pendingConnect = false;
            clientServiceConnected = false;
        }
    };

    /**
     * Translates builder events into callback results; onSessionStatus logs and drops events for
     * ids other than the tracked one.
     */
    private final SessionBuilder.SessionCallback builderCallback = new EmptySessionCallback() {
        @Override
        public void onSessionCreated(long builderId, int resultCode, long subId, ServerBean serverBean, SessionConfig sessionBuilderOption) {
            super.onSessionCreated(builderId, resultCode, subId, serverBean, sessionBuilderOption);

            // Only a zero resultCode is reported, as a suspending result with reason
            // OSC_EXPIRED_INPUT and no message; this method does not compare builderId with the
            // tracked id.
            if (resultCode != 0) return;
            if (callback == null) return;
            callback.onResult(ConnectResource.suspending(ConnectResult.suspending(builderId, serverBean, sessionBuilderOption, ConnectResult.OSC_EXPIRED_INPUT, null)));
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void onSessionStatus(long builderId, SessionBuilder.SessionInfo info, @NonNull SessionBuilder.SessionError error) {
            // subId stays 0 unless the service knows the session and connect() has stored a
            // target; it is then the value CommandBuilder.send() returns for the stored target's
            // paths and the session type.
            Session session = clientService.getSession(builderId);

            long subId = 0;
            if (session != null && serverBean != null) {
                subId = new CommandBuilder()
                        .setPrimaryPath(serverBean.getPrimaryPath())
                        .setType(session.sessionType)
                        .setSecondaryPath(ConditionalText.fromServerBean(serverBean).get())
                        .setUseSecondary(SessionCodes.isCodeInKnownSet(serverBean.getCode()))
                        .send();
            }

            // An event is accepted when builderId is the tracked id or a nonzero subId is: with
            // sessionId 7, builderId 9 and subId 7 it is accepted and the tracked id becomes 9,
            // with subId 0 it is dropped, and while a connect is queued (sessionId 0) events with
            // a nonzero builderId are dropped.
            if (builderId != sessionId && (subId == 0 || sessionId != subId)) {
                logger.warn("buildId mismatch, builderId:{}, subId:{}, mSessionId:{}", builderId, subId, sessionId);
                return;
            }
            updateSessionId(builderId);

            // The tracked id is updated before this check, so events still move the id when no
            // callback is set.
            if (callback == null) {
                logger.warn("no callback, skip");
                return;
            }

            // With these defaults, an error that no case below maps stays ERROR_COMMON (400) and
            // goes out as an error result.
            int errorCode = ConnectResult.ERROR_COMMON;
            int reasonCode = ConnectResult.REASON_RESOLVED;

            // SessionInfo values other than the five handled here emit nothing. Each branch passes
            // error.serverBean and error.sessionOption to ConnectResult, which throws
            // IllegalArgumentException if either is null.
            switch (info) {
                case STARTED:
                case RESUME: {
                    // Category 5 is reported as suspending with BACKGROUND_TIMEOUT_CHAT and the
                    // error message, and any other category as running.
                    if (error.category == 5) {
                        callback.onResult(ConnectResource.suspending(ConnectResult.suspending(builderId, error.serverBean, error.sessionOption, ConnectResult.BACKGROUND_TIMEOUT_CHAT, error.message)));
                    } else {
                        callback.onResult(ConnectResource.running(ConnectResult.running(builderId, error.serverBean, error.sessionOption)));
                    }
                    break;
                }
                case STOPPED: {
                    callback.onResult(ConnectResource.cancelled(ConnectResult.cancelled(builderId, error.serverBean, error.sessionOption)));
                    break;
                }
                // The success result takes error.srcUuid as its deviceId.
                case FINISH: {
                    callback.onResult(ConnectResource.success(ConnectResult.success(builderId, error.serverBean, error.sessionOption, error.srcUuid)));
                    break;
                }
                case PAUSE: {
                    // a pause without a builder error reports nothing
                    if (error.error != null) {
                        switch (error.error) {
                            // A builder cancel becomes error code 0 but still reaches the callback
                            // as an ERROR-status resource, because no reason is set.
                            case ERROR_CONNECT_BUILDER_CANCEL: {
                                errorCode = ConnectResult.ERROR_CONNECT_NO_ERROR;
                                break;
                            }
                            case ERROR_FEAT_MAX_CONCURRENT: {
                                errorCode = ConnectResult.ERROR_FEAT_MAX_CONCURRENT;
                                break;
                            }
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_AR: {
                                errorCode = ConnectResult.ERROR_FEAT_NO_ACCESS_PERMISSION_AR;
                                break;
                            }
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT: {
                                errorCode = ConnectResult.ERROR_FEAT_NO_ACCESS_PERMISSION_CHAT;
                                break;
                            }
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER: {
                                errorCode = ConnectResult.ERROR_FEAT_NO_ACCESS_PERMISSION_FILETRANSFER;
                                break;
                            }
                            case ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION: {
                                errorCode = ConnectResult.ERROR_FEAT_NO_ACCESS_PERMISSION_SUPPORT_SESSION;
                                break;
                            }
                            case ERROR_BRARAVIK_NOT_ALLOWED: {
                                errorCode = ConnectResult.ERROR_BRARAVIK_NOT_ALLOWED;
                                break;
                            }
                            case ERROR_BRARAVIK_NEED_REFRESH: {
                                errorCode = ConnectResult.ERROR_BRARAVIK_NEED_REFRESH;
                                break;
                            }
                            case ERROR_BRARAVIK_INVALID_TOKEN: {
                                errorCode = ConnectResult.ERROR_BRARAVIK_INVALID_TOKEN;
                                break;
                            }
                            case ERROR_BRARAVIK_NEED_RELAY: {
                                errorCode = ConnectResult.ERROR_BRARAVIK_NEED_RELAY;
                                break;
                            }
                            case ERROR_BRARAVIK_NEED_RELAY_ALT: {
                                errorCode = ConnectResult.ERROR_BRARAVIK_NEED_RELAY_ALT;
                                break;
                            }
                            case ERROR_FEAT_BUSY: {
                                errorCode = ConnectResult.ERROR_FEAT_BUSY;
                                break;
                            }
                            case ERROR_CONNECT_BUILDER_BUSY: {
                                errorCode = ConnectResult.ERROR_CONNECT_BUILDER_BUSY;
                                break;
                            }
                            // The three proxy errors collapse into ERROR_PROXY_COMMON (300), so
                            // the callback cannot tell them apart.
                            case ERROR_PROXY_NEED_AUTH:
                            case ERROR_PROXY_AUTH_FAILED:
                            case ERROR_AUTH_PROXY: {
                                errorCode = ConnectResult.ERROR_PROXY_COMMON;
                                break;
                            }
                            // Only this code is sent through errorWithSessionKey, carrying
                            // error.disconnectSrcUuid as the session key.
                            case ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY:
                                errorCode = ConnectResult.ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY;
                                break;
                            case ERROR_BRARAVIK_FORBIDDEN_TOKEN:
                                errorCode = ConnectResult.ERROR_BRARAVIK_FORBIDDEN_TOKEN;
                                break;
                            // Cases that set reasonCode leave errorCode at ERROR_COMMON, but the
                            // final check reads reasonCode first, so they are reported as
                            // suspending results.
                            case ERROR_AUTH_NEED_OSC: {
                                reasonCode = ConnectResult.NORMAL_OSC_INPUT;
                                break;
                            }
                            case ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE: {
                                errorCode = ConnectResult.ERROR_AUTH_PERFORMANCE_PACK_INCOMPATIBLE;
                                break;
                            }
                            case ERROR_AUTH_PASSIVE_RDP: {
                                reasonCode = ConnectResult.BACKGROUND_TIMEOUT_CMPT;
                                break;
                            }
                            case ERROR_AUTH_OSC_INVALID: {
                                reasonCode = ConnectResult.ACCOUNT_LOCKED_MSG;
                                break;
                            }
                            case ERROR_AUTH_ACCOUNT_LOCKED: {
                                reasonCode = ConnectResult.BACKGROUND_TIMEOUT_RCMMU;
                                break;
                            }
                            case ERROR_AUTH_NO_AS_ADMIN: {
                                reasonCode = ConnectResult.NO_AS_ADMIN_MSG;
                                break;
                            }
                            case ERROR_AUTH_OSC_EXPIRED: {
                                reasonCode = ConnectResult.PASSIVE_RDP_INPUT;
                                break;
                            }
                            case ERROR_AUTH_EMPTY_PWD: {
                                reasonCode = ConnectResult.NORMAL_PWD_INPUT;
                                break;
                            }
                            case ERROR_AUTH_BY_REASON: {
                                // reason code reported by the builder
                                Integer rscode = error.authAck;
                                // A null authAck, and any value not listed below such as 7,
                                // becomes error ERROR_AUTH_BY_REASON (6).
                                if (rscode != null) {
                                    switch (rscode) {
                                        case 1: {
                                            // For authAck 1 the target's access flags decide: if
                                            // hasFlag1Or4() holds, the result is suspending with
                                            // BACKGROUND_TIMEOUT_FILE (5), otherwise it is an
                                            // error with ERROR_AUTH_REJECTED (2).
                                            AccessFlags accessFlags = AccessFlags.of(error.serverBean.getAccessFlags());
                                            if (accessFlags.hasFlag1Or4()) {
                                                reasonCode = ConnectResult.BACKGROUND_TIMEOUT_FILE;
                                            } else {
                                                errorCode = ConnectResult.ERROR_AUTH_REJECTED;
                                            }
                                            break;
                                        }
                                        case 2:
                                            errorCode = ConnectResult.ERROR_AUTH_DENIED;
                                            break;
                                        case 9:
                                            errorCode = ConnectResult.ERROR_AUTH_REFUSED;
                                            break;
                                        case 10:
                                            errorCode = ConnectResult.ERROR_AUTH_DECLINED;
                                            break;
                                        case 12:
                                            reasonCode = ConnectResult.CREATING;
                                            break;
                                        case 13:
                                            reasonCode = ConnectResult.RECONNECTING;
                                            break;
                                        case 15:
                                            reasonCode = ConnectResult.BACKGROUND_TIMEOUT_CHAT;
                                            break;
                                        case 16:
                                            reasonCode = ConnectResult.OSC_EXPIRED_INPUT;
                                            break;
                                        case 17:
                                            reasonCode = ConnectResult.BACKGROUND_TIMEOUT_CAM;
                                            break;
                                        case 18:
                                            reasonCode = ConnectResult.BACKGROUND_TIMEOUT_AR;
                                            break;
                                        case 19:
                                            errorCode = ConnectResult.ERROR_AUTH_NOT_ACCEPTED;
                                            break;
                                        case 20:
                                            reasonCode = ConnectResult.BACKGROUND_TIMEOUT_INSTANT_CHART;
                                            break;
                                        default:
                                            errorCode = ConnectResult.ERROR_AUTH_BY_REASON;
                                            break;
                                    }
                                } else {
                                    errorCode = ConnectResult.ERROR_AUTH_BY_REASON;
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // A set reason wins over any error code; after that, the
                        // concurrent-session case gets its session key, and everything else,
                        // including ERROR_COMMON, goes out as a plain error.
                        if (reasonCode != ConnectResult.REASON_RESOLVED) {
                            callback.onResult(ConnectResource.suspending(ConnectResult.suspending(builderId, error.serverBean, error.sessionOption, reasonCode, error.message)));
                        } else if (errorCode == ConnectResult.ERROR_BRARAVIK_CONCURRENT_SESSION_BUSY) {
                            callback.onResult(ConnectResource.error(ConnectResult.errorWithSessionKey(builderId, error.serverBean, error.sessionOption, errorCode, error.message, error.disconnectSrcUuid)));
                        } else {
                            callback.onResult(ConnectResource.error(ConnectResult.error(builderId, error.serverBean, error.sessionOption, errorCode, error.message)));
                        }
                    }
                    break;
                }
            }
        }
    };
}
