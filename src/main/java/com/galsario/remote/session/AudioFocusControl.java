/*
 * Requests audio focus from the platform AudioManager and switches the device to in-communication
 * mode while focus is held, restoring the previous mode on release. On API 26 and above it builds
 * an AudioFocusRequest through AudioFocusRequestFactory; below that it calls the older
 * three-argument requestAudioFocus. Each acquire asks the format provider for a fresh format,
 * whose sampleRate and category feed the request. The focusHeld flag pairs acquire with release,
 * and both methods are synchronized. A listener must be set first, or both calls return early.
 */
package com.galsario.remote.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioConstants;
import com.galsario.remote.audio.AudioFocus;
import com.galsario.remote.audio.AudioUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioFocusControl implements AudioFocus {
    private final static Logger logger = LoggerFactory.getLogger("ST-Audio");

    /**
     * Queried once per acquire, not at construction, so later format changes reach the next
     * request.
     */
    private final AudioConstants.AudioFormatInfo.FormatProvider audioConfig;
    /**
     * Only appears in log lines; the constructor replaces null with an empty string.
     */
    private final String tag;
    /**
     * A null value makes acquire return AUDIOFOCUS_REQUEST_FAILED and makes release do nothing.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    private final AudioManager audioManager;

    // flag to indicate focus held, avoid holding focus multiple times
    private boolean focusHeld;
    // save before set, and set back when release
    private int savedAudioMode = AudioManager.MODE_INVALID;

    public AudioFocusControl(Context context, AudioConstants.AudioFormatInfo.FormatProvider audioConfig, @Nullable String tag) {
        this.focusHeld = false;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioConfig = audioConfig;
        this.tag = tag == null ? "" : tag;
    }

    @Override
    public final void setFocusListener(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        // Not synchronized; acquire copies the field into a local, so a change during acquire does
        // not affect that request.
        this.focusChangeListener = focusChangeListener;
    }

    // try get audio focus, and also set audio in communication mode
    @Override
    public synchronized int acquire() {
        // Returned unchanged when focus is already marked held or no listener is set.
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        // Local copy so the null check and the request use the same listener.
        final AudioManager.OnAudioFocusChangeListener focusListener = this.focusChangeListener;
        if (focusHeld || focusListener == null) {
            return result;
        }

        // Set before the request and kept even if it returns FAILED, so another acquire returns
        // FAILED without asking again until release clears it.
        focusHeld = true;

        AudioConstants.AudioFormatInfo audioConfig = this.audioConfig.create();
        logger.trace("AudioFocusControl, [{}] try to request audio focus", tag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusCompat.ensureApi26();
            // The builder's constructor argument is audioConfig.sampleRate, and category becomes
            // the legacy stream type. Accepting delayed gain lets the result be
            // AUDIOFOCUS_REQUEST_DELAYED; the change arrives later through the listener.
            AudioFocusRequest focusRequest = AudioFocusRequestFactory.newAudioFocusRequestBuilder(audioConfig.sampleRate)
                    .setOnAudioFocusChangeListener(focusListener)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(audioConfig.category)
                            .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
            logger.trace("AudioFocusControl, [{}] require focus result:[{}]", tag, AudioUtils.describeFocusResult(result));
        } else {
            // The pre-26 overload takes listener, stream type and duration hint; category and
            // sampleRate fill the last two slots.
            result = audioManager.requestAudioFocus(focusListener, audioConfig.category, audioConfig.sampleRate);
            logger.trace("AudioFocusControl, [{}] require focus result:[{}]", tag, AudioUtils.describeFocusResult(result));
        }

        // Saved after the request, whatever its result, so release always has a mode to write
        // back.
        this.savedAudioMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        return result;
    }

    // release audio focus
    @SuppressLint("WrongConstant")
    @Override
    public synchronized void release() {
        logger.trace("");

        // Returns early when acquire never got past its checks or when the listener has since been
        // cleared to null.
        if (!focusHeld || focusChangeListener == null) {
            return;
        }

        // Cleared first so a second release returns at the check above.
        focusHeld = false;
        logger.info("AudioFocusControl, [{}] abandon audio focus, and reset mode to {}", tag, savedAudioMode);
        // Abandons focus by listener on every API level, including when focus came through an
        // AudioFocusRequest.
        audioManager.abandonAudioFocus(focusChangeListener);
        // Writes back the mode read in acquire. If acquire never stored a mode, this would be
        // MODE_INVALID, but the focusHeld check prevents that here.
        audioManager.setMode(savedAudioMode);
    }
}
