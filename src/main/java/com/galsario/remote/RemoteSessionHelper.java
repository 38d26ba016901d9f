package com.galsario.remote;

import android.app.Activity;

import java.io.File;

/**
 * Sends the app's log to support by e-mail: the newest file of the app's log folder goes as the attachment.
 */
public class RemoteSessionHelper {

    public static void sendLog(Activity activity, boolean appendMetaInfo, String message) {
        File latest = null;
        File logDir = ((RemoteApp) activity.getApplication()).getLogDirectory();
        File[] files = logDir == null ? null : logDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (latest == null || file.lastModified() > latest.lastModified())) {
                    latest = file;
                }
            }
        }
        EmailHelper.sendEmail(activity, message, appendMetaInfo, null, latest);
    }
}
