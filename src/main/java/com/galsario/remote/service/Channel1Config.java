/*
 * Describes notification channel "CH1" as a public-lockscreen, ongoing, non-vibrating channel at
 * default importance with priority 1. NotificationUtils.createNotificationChannel2 reads its
 * channel values, and each getter looks its string up through the stored context on every call.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.AppResources;

import resources.AppResourceIds;

/**
 * Unlike the other channel configs, getContentText and getContentTitle return resource strings,
 * which createNotificationBuilder passes to the builder.
 */
public class Channel1Config implements ConnectionInfo {
    private final static String CHANNEL_ID = "CH1";

    private final Context context;

    public Channel1Config(Context context) {
        this.context = context;
    }

    @Override
    public int getLockscreenVisibility() {
        return Notification.VISIBILITY_PUBLIC;
    }

    @Override
    public boolean isOngoing() {
        // Notifications built from this config through createNotificationBuilder are marked
        // ongoing, so the user cannot swipe them away.
        return true;
    }

    @Override
    public String getContentText() {
        return context.getString(AppResourceIds.StringIds.notification_main_text);
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public CharSequence getChannelName() {
        return context.getResources().getString(AppResources.StringIds.channel_main_name);
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        // 1 is NotificationCompat.PRIORITY_HIGH, which the compat builder applies on versions
        // before O, where channels do not exist.
        return 1;
    }

    @Override
    public String getChannelDescription() {
        return context.getResources().getString(AppResources.StringIds.channel_main_description);
    }

    @Override
    public int getImportance() {
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public String getContentTitle() {
        return context.getString(AppResources.StringIds.notification_main_title);
    }
}
