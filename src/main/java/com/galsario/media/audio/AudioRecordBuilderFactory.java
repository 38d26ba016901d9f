/*
 * Returns a new AudioRecord.Builder on every call; the recorder uses it.
 */
package com.galsario.media.audio;

import android.media.AudioRecord;

public final class AudioRecordBuilderFactory {

    public static AudioRecord.Builder createBuilder() {
        return new AudioRecord.Builder();
    }
}
