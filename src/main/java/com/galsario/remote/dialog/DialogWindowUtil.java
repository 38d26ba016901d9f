/*
 * Copies a display-cutout mode into a window's layout parameters for callers that set it.
 */
package com.galsario.remote.dialog;

import android.view.WindowManager;

public final class DialogWindowUtil {

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
