/*
 * Session status listener whose methods all do nothing, so it can stand in wherever a listener is
 * required but no reaction is wanted. asBinder returns a Binder made once per instance, so
 * repeated calls give the same object.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import com.galsario.remote.bean.DataCommandJson;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.builder.Session;

public class EmptyClientServiceStub implements ClientService.SessionStatusListener {
    /**
     * Final and created with the stub, so asBinder never returns null.
     */
    private final Binder binder = new Binder();

    /**
     * Progress and device events are ignored too, as are all the session callbacks below.
     */
    @Override
    public void onTransferProgress(long transferId, long progress) {}

    @Override
    public void onDeviceStatusChanged(long deviceId, int status) {}

    @Override
    public void onSessionConnectionInfo(Session session, SessionMessage.CmptMessage msg) {}

    @Override
    public void onSessionQualityChanged(Session session, int quality) {}

    @Override
    public void onSessionEventChanged(long waitTime, Session.SessionStatus status, Session session) {}

    @Override
    public void onSessionVideoChanged(Session session, boolean OnOff) {}

    @Override
    public void onSessionAudioChanged(Session session, boolean OnOff) {}

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onSessionClosed(Session session) {

    }

    @Override
    public void onSessionPaused(Session session, boolean kickoff) {

    }

    @Override
    public void onSessionFlagChanged(Session session, boolean flag) {

    }

    @Override
    public void onSessionInfoChanged(Session session, DataCommandJson info) {

    }

    @Override
    public void onSelectionChanged(long sessionId, int[] state, boolean[] enable) {

    }

    @Override
    public void onSessionRemoved(long sessionId) {

    }
}
