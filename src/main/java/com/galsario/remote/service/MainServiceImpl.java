/*
 * Relays session and voice events to a SessionStatusTracker keyed by session id, while
 * attachService wires one SessionNotifier in as both the status listener and the tracker's
 * notifier. detachService clears the session registry and drops the notifier again. Several
 * callbacks, including the status and quit setters, have empty bodies.
 */
package com.galsario.remote.service;

import android.app.Service;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.SessionRegistry;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainServiceImpl implements MainServiceApi, SessionEventListener {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private SessionStatusListener helper;

    private final SessionStatusTracker manager = new SessionStatusTracker();
    private Service service;

    @Override
    public void setServiceStatus(ClientService.ServiceStatus status) {

    }

    @Override
    public void setQuitApp(boolean isQuit) {

    }

    @Override
    public void attachService(@NonNull Service service) {
        LOG.trace("");
        this.service = service;
        // A single notifier built from the application context and the service, so the field and
        // the tracker share the same instance.
        SessionNotifier notifier = new SessionNotifier(service.getApplicationContext(), service);
        helper = notifier;
        manager.setNotifier(notifier);
    }

    @Override
    public void detachService() {
        // Guarded because detach can come before any attach; the service field itself is kept.
        if (service != null) {
            SessionRegistry.getInstance(service.getApplicationContext()).clear();
        }

        helper = null;
        manager.setNotifier(null);
    }

    @Override
    public void attachSession(Session session) {
        manager.addSession(session.sessionId, session.server.getName(),
                session.sessionType, session.deviceId);
    }

    @Override
    public void onSessionMuted(long sessionId, boolean paused) {
        // The boolean is passed straight to the tracker as the microphone mute state;
        // onSessionPaused does the same for audio mute.
        manager.setVoiceMuteMic(sessionId, paused);
    }

    @Override
    public void onSessionPaused(long sessionId, boolean result) {
        manager.setVoiceMuteAudio(sessionId, result);
    }

    @Override
    public void onSessionEnded(long sessionId) {
        manager.endVoiceCall(sessionId);
    }

    @Override
    public void onMessageReceived(long sessionId, final String caller, final String calleeName) {
        manager.startVoiceCall(sessionId, caller, calleeName);
    }

    @Override
    public void onSessionCreated(long sessionId) {
    }

    @Override
    public void onSessionDisconnected(long sessionId) {
        // Disconnect only clears the tracker's active-session state; the session entry is dropped
        // later by onSessionRemoved.
        manager.clearActiveSession(sessionId);
    }

    @Override
    public void onSessionTimeout2(long sessionId) {

    }

    @Override
    public void onSessionTimeout(long sessionId) {
        // Only this listener timeout stops calling; onSessionTimeout2 from the API is empty.
        manager.stopCalling(sessionId);
    }

    @Override
    public void onSessionResumed(long sessionId) {
        manager.resumeSession(sessionId);
    }

    @Override
    public void onSessionRemoved(long sessionId) {
        manager.removeSession(sessionId);
    }

    @Override
    public void onSessionFinished(long sessionId) {
    }

    @Override
    public void onServiceStop() {
    }
}
