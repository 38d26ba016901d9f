/*
 * Describes channel "CH-Updater": high importance, priority 1, no vibration, not ongoing, and
 * private lockscreen visibility. Its name and description come from string resources, and its
 * content title and text are null.
 */
package com.galsario.remote.service;

import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.AppResources;

/**
 * Changing getImportance has no effect where channel "CH-Updater" already exists, because Android keeps
 * that channel's importance.
 */
public class UpdaterChannelConfig implements ConnectionInfo {
    private final static String CHANNEL_ID = "CH-Updater";

    private final Context context;

    public UpdaterChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public int getLockscreenVisibility() {
        // 0 is Notification.VISIBILITY_PRIVATE, which hides the content on the lockscreen.
        return 0;
    }

    @Override
    public boolean isOngoing() {
        return false;
    }

    @Override
    public String getContentText() {
        return null;
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public CharSequence getChannelName() {
        return context.getResources().getString(AppResources.StringIds.channel_updater_name);
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        // 1 is NotificationCompat.PRIORITY_HIGH, the setting used before O in place of the
        // channel's high importance.
        return 1;
    }

    @Override
    public String getChannelDescription() {
        return context.getResources().getString(AppResources.StringIds.channel_updater_description);
    }

    @Override
    public int getImportance() {
        // IMPORTANCE_HIGH may show notifications as heads-up.
        return NotificationManager.IMPORTANCE_HIGH;
    }

    @Override
    public String getContentTitle() {
        return null;
    }
}
