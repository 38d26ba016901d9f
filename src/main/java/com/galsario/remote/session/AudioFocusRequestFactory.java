/*
 * Creates an AudioFocusRequest.Builder, passing the given int as its focus gain.
 */
package com.galsario.remote.session;

import android.media.AudioFocusRequest;

public final class AudioFocusRequestFactory {
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
