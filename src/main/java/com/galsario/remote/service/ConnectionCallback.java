package com.galsario.remote.service;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Receives the chat's messages and the chat screen's starts and stops; getOpenChatCount returns how
 * many chat screens are open.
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

    void setPreSetMsgReadStatus(boolean preSetMsgReadStatus);

    void onStarted();

    void onStopped();

    void onChatMessage(@NonNull ServerBean server, int type, String content, boolean isInSessionChat);

    void setNotifyEnabled(boolean enabled);

    void clearNotifications(boolean isAll, String key);

    int getOpenChatCount();
}
