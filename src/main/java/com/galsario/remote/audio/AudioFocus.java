/*
 * Abstracts acquiring and releasing audio focus, with changes reported to a listener, plus a
 * factory that builds one per session and optional tag.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;

import androidx.annotation.Nullable;

public interface AudioFocus {
    void setFocusListener(AudioManager.OnAudioFocusChangeListener listener);
    int acquire();
    void release();

    interface FocusFactory {
        AudioFocus createFocus(AudioConstants.AudioFormatInfo.FormatProvider sessionInfo, @Nullable String tag);
    }
}
