/*
 * Returns a FormatBuilder for the given MIME type and size. It picks StackingFormatBuilder on
 * Android 10 (API 29) and later, which that class needs, and MapFormatBuilder otherwise.
 */
package com.galsario.media.video;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class FormatBuilderFactory {
    public static FormatBuilder createBuilder(@NonNull String mime, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new StackingFormatBuilder(mime, width, height);
        } else {
            return new MapFormatBuilder(mime, width, height);
        }
    }
}
