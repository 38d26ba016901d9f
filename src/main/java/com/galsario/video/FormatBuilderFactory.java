/*
 * Picks a FormatBuilder for the running Android version: MediaFormatBuilder, which requires API
 * level Q, on Q or later, and MediaFormatBuilder2 on older releases.
 */
package com.galsario.video;

import android.os.Build;

import androidx.annotation.NonNull;

import com.galsario.media.video.FormatBuilder;

public class FormatBuilderFactory {
    public static FormatBuilder createFormatBuilder(@NonNull String mimeType, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new MediaFormatBuilder(mimeType, width, height);
        }
        return new MediaFormatBuilder2(mimeType, width, height);
    }
}
