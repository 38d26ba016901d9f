/*
 * Stands in for the bound ClientService on the client side, so callers can use ClientServiceApi
 * before the Android binding is up. bind starts an explicit binding with BIND_AUTO_CREATE. When
 * onServiceConnected arrives, the binder's service is stored, queued requests are replayed, and
 * only then is the subclass told through onBound. Cloud start and stop and session start, stop,
 * pause and resume are remembered while unbound. Every other call is forwarded when bound and
 * otherwise dropped with a warning, returning 0 or null where a value is expected.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.BraravikProvider;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionCredentials;
import com.galsario.remote.session.input.key.SessionKeyPacket;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientServiceProxy implements ServiceConnection, ClientServiceApi {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Null whenever there is no live connection: before onServiceConnected, after
     * onServiceDisconnected and after unbind. Every method tests it to choose between forwarding
     * and queuing or dropping.
     */
    private ClientServiceApi boundService;

    public static final String BIND_ACTION = "com.galsario.reomte.client.BIND";


    /**
     * Uses an explicit intent for ClientService with no action, and BIND_AUTO_CREATE lets Android
     * create the service if it isn't running. The service arrives later through
     * onServiceConnected, so nothing is forwarded from inside this call.
     */
    public final void bind(Context context) {
        LOG.trace("");
        final Intent intent = new Intent(context, ClientService.class);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * onUnbinding runs first, while boundService still points at the service, so the subclass can
     * unregister through it; it gets null if the connection never came up. unbindService throws
     * IllegalArgumentException when this connection isn't bound, and swallowing it makes a second
     * unbind harmless. boundService is cleared by hand because Android doesn't call
     * onServiceDisconnected after an explicit unbind. Pending flags are not cleared, so queued
     * requests replay on the next bind.
     */
    public final void unbind(Context context) {
        onUnbinding(boundService);

        try {
            context.unbindService(this);
        } catch (IllegalArgumentException ignored) {
        }

        boundService = null;
    }

    // Requests made before the service is bound are remembered here and replayed on connect
    protected boolean pendingCloudStart = false;
    protected boolean pendingCloudStop = false;
    protected boolean pendingSessionStart = false;
    protected boolean pendingSessionStop = false;
    protected boolean pendingSessionPause = false;

    /**
     * Boxed so that null means no id; replay needs both the flag and a non-null id. Each field
     * keeps only the latest id: an unbound doSessionStart(3) followed by doSessionStart(7) replays
     * only 7.
     */
    protected Long pendingStartSessionId;
    protected Long pendingStopSessionId;
    protected Long pendingPauseSessionId;
    protected Long pendingResumeSessionId;

    protected Long pendingConnectorId;

    protected Integer pendingOption;

    protected boolean bindRetryFlag = false;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        boundService = ((ClientService.ClientServiceBinder) service).getService();

        // Replay order is cloud start, cloud stop, session start, stop, resume, pause. Each do*
        // call now sees boundService set, forwards, and clears its own flag, so nothing is
        // replayed twice. Cloud start and stop cancel each other while unbound, so at most one of
        // them replays.
        if (pendingCloudStart) {
            doCloudStart();
        }

        if (pendingCloudStop) {
            doCloudStop();
        }

        // Session start and stop don't cancel each other. If both are pending, both replay, start
        // first, whatever order they were requested in.
        if (pendingSessionStart && pendingStartSessionId != null) {
            doSessionStart(pendingStartSessionId);
        }

        if (pendingSessionStop && pendingStopSessionId != null) {
            doSessionStop(pendingStopSessionId);
        }

        // At most one of resume and pause is pending, because each clears the other while unbound.
        if (pendingSessionResume && pendingResumeSessionId != null) {
            doSessionResume(pendingResumeSessionId);
        }

        if (pendingSessionPause && pendingPauseSessionId != null) {
            doSessionPause(pendingPauseSessionId);
        }

        // Runs after replay, so the subclass's onBound sees the queued requests already forwarded.
        onBound(boundService);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LOG.info("");
        onUnbound(boundService);
        boundService = null;
    }

    @Override
    public final void setSessionManagerOption(ClientService.ClientServiceOptions option, int size) {
        if (boundService != null) {
            boundService.setSessionManagerOption(option, size);
        } else {
            LOG.warn("setSessionManagerOption, Service haven't bind yet");
        }
    }

    /**
     * Belongs with the pending flags above. doSessionResume sets it while unbound and
     * doSessionPause clears it.
     */
    protected boolean pendingSessionResume = false;

    @Override
    public final void doCloudStart() {
        if (boundService != null) {
            boundService.doCloudStart();
            pendingCloudStart = false;
        } else {
            pendingCloudStart = true;
            pendingCloudStop = false;
        }
    }

    @Override
    public final void doCloudStop() {
        if (boundService != null) {
            boundService.doCloudStop();
            pendingCloudStop = false;
        } else {
            pendingCloudStop = true;
            pendingCloudStart = false;
        }
    }

    @Override
    public final long doConnectorStart(ServerBean server, @NonNull SessionConfig option) {
        if (boundService != null) {
            return boundService.doConnectorStart(server, option);
        } else {
            LOG.warn("doConnectorStart, Service haven't bind yet");
            return 0L;
        }
    }

    @Override
    public final void setBraravikContextHolder(BraravikProvider holder) {
        if (boundService != null) {
            boundService.setBraravikContextHolder(holder);
        } else {
            LOG.warn("setBraravikContextHolder, Service haven't bind yet");
        }
    }

    @Override
    public final SessionConfig getConnectorOption(long connectorId) {
        if (boundService != null) {
            return boundService.getConnectorOption(connectorId);
        } else {
            LOG.warn("getConnectorOption, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public final void doSessionStart(long id) {
        if (boundService != null) {
            boundService.doSessionStart(id);
            pendingSessionStart = false;
            pendingStartSessionId = null;
        } else {
            LOG.warn("doSessionStart, Service haven't bind yet");
            pendingSessionStart = true;
            pendingStartSessionId = id;
        }
    }

    @Override
    public final void doSendKdb(long id, SessionKeyPacket packet) {
        if (boundService != null) {
            boundService.doSendKdb(id, packet);
        } else {
            LOG.warn("doSendKdb, Service haven't bind yet");
        }
    }

    @Override
    public final void doSessionStop(long id) {
        if (boundService != null) {
            boundService.doSessionStop(id);
            pendingSessionStop = false;
            pendingStopSessionId = null;
        } else {
            LOG.warn("doSessionStop, Service haven't bind yet");
            pendingSessionStop = true;
            pendingStopSessionId = id;
        }
    }

    @Override
    public final void doSendMouse(long id, TouchInputEvent event) {
        if (boundService != null) {
            boundService.doSendMouse(id, event);
        } else {
            LOG.warn("doSendMouse, Service haven't bind yet");
        }
    }

    @Override
    public int getSessionCnt() {
        if (boundService != null) {
            return boundService.getSessionCnt();
        } else {
            LOG.warn("getSessionCnt, Service haven't bind yet");
            return 0;
        }
    }

    @Override
    public List<Session> getSession(String remoteAddr, String uuid, int sessionType) {
        if (boundService != null) {
            return boundService.getSession(remoteAddr, uuid, sessionType);
        } else {
            LOG.warn("getSession, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public final void registerSessionListener(ClientService.SessionEventListener listener) {
        if (boundService != null) {
            boundService.registerSessionListener(listener);
        } else {
            LOG.warn("registerSessionListener, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterSessionListener(ClientService.SessionEventListener listener) {
        if (boundService != null) {
            boundService.unregisterSessionListener(listener);
        } else {
            LOG.warn("unregisterSessionListener, Service haven't bind yet");
        }
    }

    @Override
    public int getSessionBuilderCnt() {
        if (boundService != null) {
            return boundService.getSessionBuilderCnt();
        } else {
            LOG.warn("getSessionBuilderCnt, Service haven't bind yet");
            return 0;
        }
    }

    @Override
    public final void registerClient(ClientService.ClientCallback callback) {
        if (boundService != null) {
            boundService.registerClient(callback);
        } else {
            LOG.warn("registerClient, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterClient(ClientService.ClientCallback callback) {
        if (boundService != null) {
            boundService.unregisterClient(callback);
        } else {
            LOG.warn("unregisterClient, Service haven't bind yet");
        }
    }

    @Override
    public final void registerBuilderListener(SessionBuilder.SessionCallback callback) {
        if (boundService != null) {
            boundService.registerBuilderListener(callback);
        } else {
            LOG.warn("registerBuilderListener, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterBuilderListener(SessionBuilder.SessionCallback callback) {
        if (boundService != null) {
            boundService.unregisterBuilderListener(callback);
        } else {
            LOG.warn("unregisterBuilderListener, Service haven't bind yet");
        }
    }

    @Override
    public final Session getSession(long id) {
        if (boundService != null) {
            return boundService.getSession(id);
        } else {
            LOG.warn("getSession, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public void doSessionCleanup(long sessionId) {
        if (boundService != null) {
            boundService.doSessionCleanup(sessionId);
        }
    }

    @Override
    @Nullable
    public SessionCredentials getSessionAuth(String remoteAddress) {
        if (boundService != null) {
            return boundService.getSessionAuth(remoteAddress);
        } else {
            LOG.warn("getSessionAuth, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public void doSessionAction(long sessionId, SessionArgs args) {
        if (boundService != null) {
            boundService.doSessionAction(sessionId, args);
        } else {
            LOG.warn("doSessionAction, Service haven't bind yet");
        }
    }

    @Override
    public void doSessionRemove(long id) {
        if (boundService != null) {
            boundService.doSessionRemove(id);
        } else {
            LOG.warn("doSessionRemove, Service haven't bind yet");
        }
    }

    @Override
    public void sendWSMessage(String message) {
        if (boundService != null) {
            boundService.sendWSMessage(message);
        } else {
            LOG.warn("sendWSMessage, Service haven't bind yet");
        }
    }

    @Override
    public void sendWSMessage(ServiceListener listener) {
        if (boundService != null) {
            boundService.sendWSMessage(listener);
        } else {
            LOG.warn("sendWSMessage, Service haven't bind yet");
        }
    }

    @Override
    public void doSessionResume(long sessionId) {
        if (boundService != null) {
            boundService.doSessionResume(sessionId);
            pendingSessionResume = false;
            pendingResumeSessionId = null;
        } else {
            LOG.warn("doSessionResume, Service haven't bind yet");
            pendingSessionResume = true;
            pendingResumeSessionId = sessionId;
            pendingSessionPause = false;
            pendingPauseSessionId = null;
        }
    }

    @Override
    public final void doSessionPause(long sessionId) {
        if (boundService != null) {
            boundService.doSessionPause(sessionId);
            pendingSessionPause = false;
            pendingPauseSessionId = null;
        } else {
            LOG.warn("doSessionPause, Service haven't bind yet");
            pendingSessionPause = true;
            pendingPauseSessionId = sessionId;
            pendingSessionResume = false;
        }
    }

    @Override
    public final void doSendCommand(long id, SessionCmdBean cmdBean) {
        if (boundService != null) {
            boundService.doSendCommand(id, cmdBean);
        } else {
            LOG.warn("doSendCommand, Service haven't bind yet");
        }
    }

    @Override
    public final void doConnectorStop(ServerBean server, int index) {
        if (boundService != null) {
            boundService.doConnectorStop(server, index);
        } else {
            LOG.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    @Override
    public void doConnectorStop(long connectorId) {
        if (boundService != null) {
            boundService.doConnectorStop(connectorId);
        } else {
            LOG.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    @Override
    public final void doConnectorResume(long connectorId) {
        if (boundService != null) {
            boundService.doConnectorResume(connectorId);
        } else {
            LOG.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public final void doConnectorRetry(long connectorId) {
        if (boundService != null) {
            boundService.doConnectorRetry(connectorId);
        } else {
            LOG.warn("doConnectorRetry, Service haven't bind yet");
        }
    }

    @Override
    public final void doConnectorResume(ServerBean server, int index) {
        if (boundService != null) {
            boundService.doConnectorResume(server, index);
        } else {
            LOG.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public final ServerBean getConnectorServer(long cid) {
        if (boundService != null) {
            return boundService.getConnectorServer(cid);
        } else {
            LOG.warn("getConnectorServer, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public void doSendSessionChatMessage(long sid, String message) {
        if (boundService != null) {
            boundService.doSendSessionChatMessage(sid, message);
        } else {
            LOG.warn("doSendSessionChatMessage, Service haven't bind yet");
        }
    }

    /**
     * Called on each connection, after queued requests have been replayed.
     */
    public abstract void onBound(ClientServiceApi service);

    /**
     * Called by unbind before unbindService, with the current service, or null if it never
     * connected.
     */
    public abstract void onUnbinding(ClientServiceApi service);

    /**
     * Called only when the connection is lost without an unbind, with the service that was lost.
     */
    public abstract void onUnbound(ClientServiceApi service);
}
