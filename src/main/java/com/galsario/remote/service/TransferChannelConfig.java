/*
 * Describes channel "CH-Transfer": low importance, not ongoing, no vibration, priority 0, name and
 * description from string resources, and null content title and text.
 */
package com.galsario.remote.service;

import android.app.NotificationManager;
import android.content.Context;

import com.galsario.remote.AppResources;

public class TransferChannelConfig implements ConnectionInfo {
    private final static String CHANNEL_ID = "CH-Transfer";

    private final Context context;

    public TransferChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public int getLockscreenVisibility() {
        // 0 is Notification.VISIBILITY_PRIVATE, so the lockscreen hides the content of these
        // notifications.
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
        return context.getResources().getString(AppResources.StringIds.channel_transfer_name);
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }

    @Override
    public int getPriority() {
        // 0 is NotificationCompat.PRIORITY_DEFAULT, used only before O.
        return 0;
    }

    @Override
    public String getChannelDescription() {
        return context.getResources().getString(AppResources.StringIds.channel_transfer_description);
    }

    @Override
    public int getImportance() {
        // With IMPORTANCE_LOW, notifications on this channel make no sound.
        return NotificationManager.IMPORTANCE_LOW;
    }

    @Override
    public String getContentTitle() {
        return null;
    }
}
