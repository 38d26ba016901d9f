/*
 * A focus implementation that never involves the system. acquire reports GAIN to any registered
 * listener and returns REQUEST_GRANTED, and release reports LOSS.
 */
package com.galsario.remote.audio;

import android.media.AudioManager;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoneAudioFocus implements AudioFocus {
    private final Logger log = LoggerFactory.getLogger("ST-Audio");
    private final AudioConstants.AudioFormatInfo.FormatProvider sessionInfo;
    private final String tag;
    private AudioManager.OnAudioFocusChangeListener  listener;

    public NoneAudioFocus(AudioConstants.AudioFormatInfo.FormatProvider sessionInfo, @Nullable String tag) {
        this.sessionInfo = sessionInfo;
        // A null tag is stored as an empty string, so the log lines show [] rather than [null].
        this.tag = tag == null? "" : tag;
    }

    @Override
    public void setFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int acquire() {
        // The listener runs on the caller's thread before acquire returns, so a caller such as
        // VoiceAudioPlayer hears GAIN first and then the granted result.
        if (listener != null) {
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        }
        log.debug("AudioFocusNone, [{}] try to request audio focus, granted", tag);
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void release() {
        if (listener != null) {
            // The loss is reported on every call, even if acquire was never called.
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        }
        log.info("AudioFocusNone, [{}] abandon audio focus", tag);
    }

}
