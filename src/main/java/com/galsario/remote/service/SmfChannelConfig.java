/*
 * Describes channel "CH-SMF": not ongoing, non-vibrating, default importance, priority 0, with
 * name and description from string resources. The content title and text are null, so a builder
 * from createNotificationBuilder gets neither.
 */
package com.galsario.remote.service;

import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.AppResources;

/**
 * Channel settings read by NotificationUtils.createNotificationChannel2.
 */
public class SmfChannelConfig implements ConnectionInfo {
    private static final String CHANNEL_ID = "CH-SMF";

    private final Context context;

    public SmfChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public int getLockscreenVisibility() {
        // 0 is Notification.VISIBILITY_PRIVATE, which shows the notification on the lockscreen
        // with its content hidden.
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
        return context.getResources().getString(AppResources.StringIds.channel_smf_name);
    }

    @Override
    public String getChannelDescription() {
        return context.getResources().getString(AppResources.StringIds.channel_smf_description);
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        // 0 is NotificationCompat.PRIORITY_DEFAULT, which matters only before O, where the
        // builder's priority stands in for channel importance.
        return 0;
    }

    @Override
    public int getImportance() {
        // A channel id that already exists keeps its importance when created again.
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public String getContentTitle() {
        return null;
    }
}
