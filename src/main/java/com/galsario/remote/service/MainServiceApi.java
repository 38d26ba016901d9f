/*
 * Contract for the main service coordinator: binding and unbinding the Android service,
 * registering sessions, and receiving session lifecycle callbacks keyed by session id.
 */
package com.galsario.remote.service;

import android.app.Service;

import com.galsario.remote.session.builder.Session;

public interface MainServiceApi {
    void setServiceStatus(ClientService.ServiceStatus status);

    void setQuitApp(boolean isQuit);

    void attachService(Service service);

    void detachService();

    void attachSession(Session session);

    void onSessionCreated(long sessionId);

    void onSessionDisconnected(long sessionId);

    void onSessionTimeout2(long sessionId);

    void onSessionResumed(long sessionId);

    void onSessionRemoved(long sessionId);

    void onSessionFinished(long sessionId);

    void onServiceStop();
}
