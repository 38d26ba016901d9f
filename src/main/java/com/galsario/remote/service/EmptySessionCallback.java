/*
 * Session callback that ignores session creation and status reports; asBinder returns one Binder
 * created with the instance.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.SessionBuilder;

public class EmptySessionCallback implements SessionBuilder.SessionCallback {

    /**
     * Same Binder on every call, so it can serve as a stable identity for the callback.
     */
    private Binder binder = new Binder();

    @Override
    public void onSessionCreated(long waitTimeMs, int id, long instance, ServerBean server, SessionConfig cfg) {

    }

    @Override
    public void onSessionStatus(long waitTimeMs, SessionBuilder.SessionInfo info, @NonNull SessionBuilder.SessionError error) {

    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
