/*
 * Probes a list of candidate servers with handshakes, lets a callback pick one of the responders,
 * and hands the matching input candidate to the connect context as the selected server. execute
 * first attaches probe keys to candidates that are not in relay mode 2. traverseHandShake then
 * runs the filtered handshake through the probe manager, and finishOnHandShake maps the chosen
 * reply back onto the input list. run stops probing from another thread, and onConnectError tracks
 * failures as online or offline. On failure, a proxy auth error is reported apart from a generic
 * handshake failure.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.DiscoveryCallbacks;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.Handshaker;
import com.galsario.remote.session.builder.HandshakeCallback;
import com.galsario.remote.session.builder.HandshakeHelper;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.utils.ConnectionKeys;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.ip.IpAddresses;

public class HandshakeTask extends ConnectionTask {

    /**
     * Passed to handshakeFiltered in traverseHandShake as the probe count.
     */
    public final static int MAX_PROBE_COUNT = 15;


    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Candidates as given by the caller; finishOnHandShake returns an element of this list, not
     * the reply object.
     */
    private final List<ServerBean> servers;
    private final Handshaker probeManager;
    private final HandshakeCallback callback;

    public HandshakeTask(TaskListener callback, @NonNull List<ServerBean> servers, int flags, HandshakeCallback selectCallback) {
        super(callback);
        this.servers = servers;
        // The flags configure the helper and can be replaced later through setProbeCount.
        probeManager = new HandshakeHelper(flags);
        this.callback = selectCallback;

    }


    /**
     * Copies the properties of the original server into the handshake-selected one.
     */
    private static void copyServerInfo(@NonNull ServerBean selected, @NonNull ServerBean original) {
        // selected receives and original supplies, so the argument order matters.
        selected.setDisplayName(original.getDisplayName());
        selected.setMacAddress(original.getMacAddress());
        selected.setOsType(original.getOsType());
        selected.setOsVersion(original.getOsVersion());
        selected.setStreamerVersion(original.getStreamerVersion());
        selected.setPlatform(original.getPlatform());
    }

    @Override
    protected void onPrepare(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull ServerBean targetServer) {
        logger.trace("");

        sessionInfoBuilder.addRtt(getConnectDuration(), getStartTime(), getStopTime());
        sessionInfoBuilder.setChunkSize(2);
        // Relay mode is recorded as the session index only after a successful connection.
        if (isConnected()) {
            sessionInfoBuilder.setSessionIndex(targetServer.getRelayMode());
        }
    }


    @Override
    public void run() {
        logger.trace("+, isIdle:{}", isIdle());
        if (!isIdle()) {
            // Asks the probe manager to stop an ongoing handshake; an idle task has nothing to
            // stop.
            probeManager.stop();
        }
        logger.trace("-");
    }

    @Override
    protected void onConnectError(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull SessionBuilder.BuilderError builderError) {
        logger.trace("");
        if (builderError == null || SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == builderError
                || SessionBuilder.BuilderError.ERROR_NONE == builderError) {
            logger.trace("ConnStateHandShake skip tracking, no match error type:{}", builderError);
            return;
        }
        // If any candidate reports online, the failure is tracked as an online handshake failure,
        // otherwise as offline; a null list counts as offline.
        boolean online = false;
        if (null != servers) {
            for (ServerBean sb : servers) {
                if (sb.isOnline()) {
                    online = true;
                    break;
                }
            }
        }
        SessionBuilder.BuilderError connectErr = online ? SessionBuilder.BuilderError.ERROR_HANDSHAKE_ONLINE_FAILED : SessionBuilder.BuilderError.ERROR_HANDSHAKE_OFFLINE_FAILED;
        sessionInfoBuilder.setTls(false, connectErr);
        // The probe error only contributes a session tag, and an empty tag is left unset.
        DiscoveryCallbacks.ProbeErrorInfo probeErrorInfo = probeManager.getError();

        if (probeErrorInfo != null) {
            try {
                final String sessionTag = probeErrorInfo.getSessionTag();
                if (!TextUtils.isEmpty(sessionTag)) {
                    sessionInfoBuilder.setSessionTag(sessionTag);
                }
            } catch (IllegalArgumentException e) {
                logger.warn("ConnStateHandShake IllegalArgumentException ex:\n", e);
            }
        } else {
            logger.warn("ConnStateHandShake tracking exception: can't get relay probe error");
        }

        try {
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(sessionInfoBuilder));

        } catch (NullPointerException npe) {
            logger.warn("ConnStateHandShake doErrorTracking tracking exception: can't get tracking code from {}", builderError);
        }
    }

    @Override
    public void execute(ConnectContext connectContext) {
        logger.trace("");
        doStart(connectContext);

        for (ServerBean sb : servers) {
            // relay servers need no probe key
            if (sb.getRelayMode() == 2) {
                if (!TextUtils.isEmpty(sb.getHost())) {
                    IpAddresses.isIpAddress(sb.getHost());
                }
                continue;

            } else {
                try {
                    // Each other candidate gets a probe key built from its own fields and the
                    // server settings auth token; a failure is only logged and leaves that
                    // candidate without a new key.
                    ConnectionKeys.ProbeKeys.ProbeKey probeKey = ConnectionKeys.ProbeKeys.ProbeKeyBuilder.fromBean(sb, connectContext.getServerSettings().get().getAuthToken()).build();
                    if (null != probeKey) {
                        sb.setProbeKey(probeKey.get());
                    }
                } catch (Exception e) {
                    logger.warn("Create probeKey exception:\n", e);
                }
            }
        }

        logger.info("+ <Count:{}>", servers.size());

        for (ServerBean sb : servers) {
            logger.info("[ [{}][{}] : {} ]", sb.getMacIp(), sb.getHost(), sb.getPort());
        }

        final List<ServerBean> sbl;

        // Null when the thread was interrupted or when the probe manager returned null.
        sbl = traverseHandShake(connectContext);


        ServerBean sbRet = finishOnHandShake(sbl);

        logger.info("<Count:{}> <Size:{}>", servers.size(), (sbl != null) ? sbl.size() : 0);
        logger.debug("- ret:{}", (sbRet == null) ? sbRet : sbRet.toLogString());

        // sbRet is the caller's own candidate, so identity fields from the context server are
        // copied onto it before it is selected.
        if (sbRet != null) {

            ServerBean original = connectContext.getServer();
            if (null != original) {
                copyServerInfo(sbRet, original);
            }

            connectContext.setSelectedServer(sbRet);
            doStop(connectContext, true);
        } else {
            DiscoveryCallbacks.ProbeErrorInfo probeErrorInfo = probeManager.getError();
            // A proxy auth failure from probing is reported as ERROR_AUTH_PROXY; every other
            // failure, including no selection, becomes ERROR_HANDSHAKE_FAILED.
            if ((null != probeErrorInfo) && (DiscoveryCallbacks.ProbeErrorCode.ERROR_SOCKET_PROXY_AUTH_FAILED) == probeErrorInfo.getCode()) {
                logger.warn("proxy auth failed");
                connectContext.reportError(SessionBuilder.BuilderError.ERROR_AUTH_PROXY, null);
            } else {
                logger.warn("handshake failed");
                connectContext.reportError(SessionBuilder.BuilderError.ERROR_HANDSHAKE_FAILED, null);
            }
            doStop(connectContext, false);
        }

    }

    private List<ServerBean> traverseHandShake(ConnectContext connectContext) {
        List<ServerBean> sbl = null;
        boolean interrupted = false;
        // An already interrupted thread skips the handshake; both interrupt paths end with a
        // cancel error and a call to run.
        if (!Thread.currentThread().isInterrupted()) {
            try {
                // The context receives the full candidate list before probing begins.
                connectContext.setServerList(servers);
                // Passes MAX_PROBE_COUNT and 3 to the filtered handshake and gets back the list
                // that finishOnHandShake logs as OK.
                sbl = probeManager.handshakeFiltered(servers, MAX_PROBE_COUNT, 3);
            } catch (InterruptedException e) {
                logger.error("Handshake exception:\n", e);
                Thread.currentThread().interrupt();
                interrupted = true;
            }
        } else {
            interrupted = true;
        }
        if (interrupted) {
            connectContext.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            // run asks the probe manager to stop if the task is not idle; the returned list is
            // then dropped.
            run();
            sbl = null;
        }
        return sbl;
    }

    private ServerBean finishOnHandShake(List<ServerBean> sbl) {
        ServerBean sbRet = null;
        if (null != sbl) {

            for (ServerBean sb : sbl) {
                logger.info("[ [{}][{}] : {} ] - OK", sb.getMacIp(), sb.getHost(), sb.getPort());
            }

            // The callback chooses among the responders, and a null choice yields no server.
            ServerBean sbSelect = this.callback.select(sbl);

            if (null != sbSelect) {
                for (ServerBean sb : servers) {
                    // A candidate matches the reply only when streamer uid, mac ip, host and port
                    // all agree, and the first match wins. An existing alias is kept, while relay
                    // mode is always taken from the reply.
                    if (sb.matchStreamerUid(sbSelect) && sb.matchMacIp(sbSelect) && sb.matchHost(sbSelect) && sb.matchPort(sbSelect)) {

                        if (!sb.hasAlias())
                            sb.setAlias(sbSelect.getAlias());
                        sb.setRelayMode(sbSelect.getRelayMode());
                        sb.setHandshaked(true);
                        sbRet = sb;
                        break;
                    } else {
                        // A streamer uid mismatch is logged as a warning; other mismatches are
                        // only traced and skipped.
                        if (!sb.matchStreamerUid(sbSelect)) {
                            logger.warn("Handshake streamer uid mismatch, target:({})({}) vs ack:({})({})", sb.getStreamerUid(), sb.getDeviceName(), sbSelect.getStreamerUid(), sbSelect.getDeviceName());
                        } else
                            logger.trace("Traverse the handshake candidate list, skip [{}][{}] : {}", sb.getMacIp(), sb.getHost(), sb.getPort());
                    }
                }
            }
        }
        return sbRet;
    }

    @Override
    public void onFinished() {
        logger.trace("");
        super.onFinished();
        // Any throwable from the helper's finalize is logged so that onFinished completes.
        try {
            ((HandshakeHelper) probeManager).finalize();
        } catch (Throwable throwable) {
            logger.warn("finalizee exception:\n", throwable);
        }
    }

    @Override
    public String getTaskName() {
        return "ConnStateHandshake";
    }

    /**
     * This replaces the helper's flags; the probe count passed to the handshake stays
     * MAX_PROBE_COUNT.
     */
    public void setProbeCount(int flags) {
        probeManager.setFlags(flags);
    }

}
