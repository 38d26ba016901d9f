/*
 * Receives status changes for sessions and voice calls. The int constants name display states, and
 * the source-only IntDef lets lint limit annotated ints to those four values.
 */
package com.galsario.remote.service;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionStatusListener {
    @IntDef(value = {
            STATE_IDLE,
            STATE_SESSIONS,
            STATE_VOICE,
            STATE_DETAIL
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnly {}

    int STATE_IDLE = 0;
    int STATE_SESSIONS = 1;
    int STATE_VOICE = 2;
    int STATE_DETAIL = 3;

    void onVoiceChanged(@NonNull SessionStatus status);
    void onSessionChanged(@NonNull SessionStatus status);
}
