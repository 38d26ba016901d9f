package com.galsario.remote.service;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Receives connection lifecycle events; getState returns one of the ConnectionState values.
 */
public interface ConnectionCallback {

    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;

    /**
     * Source-only marker that limits these ints to the three STATE_ values for lint checks.
     */
    @IntDef(value = {
            STATE_IDLE,
            STATE_CONNECTING,
            STATE_CONNECTED
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectionState {
    }

    void onAuthChanged(boolean isAuth);

    void onStarted();

    void onStopped();

    void onConnected(@NonNull ServerBean server, int mode, String peerToken, boolean isRelayed);

    void onReconnecting(boolean relay);

    void onError(boolean reconnecting, String errorMessage);

    int getState();
}
