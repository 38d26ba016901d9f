/*
 * Creates an AudioPlaybackCaptureConfiguration.Builder bound to a MediaProjection, for the
 * recorder's playback-capture path.
 */
package com.galsario.media.audio;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

public final class PlaybackCaptureConfigFactory {

    public static AudioPlaybackCaptureConfiguration.Builder createBuilder(final MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }
}
