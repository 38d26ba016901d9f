/*
 * Returns a new, unconfigured AudioTrack.Builder on every call.
 */
package com.galsario.media.audio;

import android.media.AudioTrack;

public final class AudioTrackBuilders {

    public static AudioTrack.Builder newBuilder() {
        return new AudioTrack.Builder();
    }
}
