/*
 * Declares the operations the bound ClientService offers to app code: cloud start and stop,
 * connector and session lifecycle, key and touch input, commands, chat and WebSocket messages, and
 * listener registration. ClientServiceProxy implements it by forwarding each call to the instance
 * it gets from ClientService.ClientServiceBinder. While unbound, the proxy queues cloud start and
 * stop and session start, stop, pause and resume until the binding exists.
 */
package com.galsario.remote.service;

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

public interface ClientServiceApi {
    void doCloudStart();

    Session getSession(long sessionId);

    void doCloudStop();

    /**
     * Returns the new connector's id, which the connector overloads below take back. Through
     * ClientServiceProxy an unbound call returns 0 instead.
     */
    long doConnectorStart(ServerBean server, @NonNull SessionConfig option);

    void setBraravikContextHolder(BraravikProvider holder);

    SessionConfig getConnectorOption(long connectorId);

    void doSessionStart(long id);

    void doSendKdb(long id, SessionKeyPacket packet);

    void doSessionStop(long id);

    void doSendMouse(long id, TouchInputEvent event);

    int getSessionCnt();

    /**
     * Looks sessions up by address, uuid and type rather than by id. ClientServiceProxy returns
     * null, not an empty list, while unbound.
     */
    List<Session> getSession(String remoteAddr, String uuid, int sessionType);

    void registerSessionListener(ClientService.SessionEventListener listener);

    void unregisterSessionListener(ClientService.SessionEventListener listener);

    void registerClient(ClientService.ClientCallback callback);

    void unregisterClient(ClientService.ClientCallback callback);

    void registerBuilderListener(SessionBuilder.SessionCallback callback);

    void unregisterBuilderListener(SessionBuilder.SessionCallback callback);

    int getSessionBuilderCnt();

    void doSessionCleanup(long sessionId);

    /**
     * Null is a legal result, for example from ClientServiceProxy while unbound.
     */
    @Nullable
    SessionCredentials getSessionAuth(String remoteAddress);

    void doSessionAction(long sessionId, SessionArgs args);

    void doSessionRemove(long id);

    void sendWSMessage(String message);

    void sendWSMessage(ServiceListener listener);

    void doSessionResume(long sessionId);

    void doSessionPause(long sessionId);

    void doSendCommand(long id, SessionCmdBean cmdBean);

    /**
     * The two overloads address a connector either by its server and index or by the id that
     * doConnectorStart returned.
     */
    void doConnectorStop(ServerBean server, int index);

    void doConnectorStop(long connectorId);

    void doConnectorResume(long connectorId);

    void doConnectorRetry(long connectorId);

    void doConnectorResume(ServerBean server, int index);

    ServerBean getConnectorServer(long cid);

    void setSessionManagerOption(ClientService.ClientServiceOptions option, int size);

    void doSendSessionChatMessage(long sid, String message);
}
