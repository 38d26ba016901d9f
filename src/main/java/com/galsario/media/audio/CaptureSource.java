package com.galsario.media.audio;

import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * This class specifies a source for audio capture
 */
public class CaptureSource {

    /**
     * Source values are MediaRecorder.AudioSource constants.
     */
    public final static CaptureSource SOURCE_MIC = new CaptureSource(MediaRecorder.AudioSource.MIC);

    /**
     * Audio source for a voice call with echo cancellation.
     */
    public final static CaptureSource SOURCE_VOICE_COMMUNICATION = new CaptureSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

    /**
     * Audio source MediaProjection.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    public static class ProjectionCaptureSource extends CaptureSource {

        private final MediaProjection projection;

        /**
         * @param projection the active projection for audio capture
         */
        public ProjectionCaptureSource(MediaProjection projection) {
            // Source 0 is a placeholder here. Capture comes from the projection, so any two
            // projection sources compare equal whatever their projection.
            super(0);
            this.projection = projection;
        }

        /**
         * @return active projection instant
         */
        public MediaProjection getProjection() {
            return projection;
        }
    }

    private final int source;

    /**
     * @param source audio source
     */
    public CaptureSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes keeps a subclass from equalling a base instance that has the same
        // source value.
        if (o == null || getClass() != o.getClass()) return false;
        CaptureSource that = (CaptureSource) o;
        return source == that.source;
    }

    @Override
    public int hashCode() {
        return source;
    }
}
