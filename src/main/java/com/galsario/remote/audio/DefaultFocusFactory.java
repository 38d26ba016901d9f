/*
 * Chooses a focus implementation per session: NoneAudioFocus when the format info from
 * sessionInfo.create() has enabled set, and otherwise an AudioFocusControl bound to the stored
 * Context.
 */
package com.galsario.remote.audio;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galsario.remote.session.AudioFocusControl;

public class DefaultFocusFactory implements AudioFocus.FocusFactory {
    private final Context context;

    public DefaultFocusFactory(Context context) {
        this.context = context;
    }

    @Override
    public AudioFocus createFocus(AudioConstants.AudioFormatInfo.FormatProvider sessionInfo, @Nullable String tag) {
        // create() is called on every createFocus call and its result is not kept here, so each
        // focus object reflects the provider at that moment.
        if (sessionInfo.create().enabled) {
            return new NoneAudioFocus(sessionInfo, tag);
        }
        return new AudioFocusControl(context, sessionInfo, tag);
    }
}
