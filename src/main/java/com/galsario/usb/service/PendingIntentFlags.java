/*
 * Returns FLAG_UPDATE_CURRENT, adding FLAG_IMMUTABLE on API 23 and later, where that flag exists.
 */
package com.galsario.usb.service;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {
    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;

    }
}
