package com.galsario.remote.service;

import android.content.Context;

import com.galsario.remote.AppResources;

/**
 * Channel settings read by NotificationUtils.createNotificationChannel2: getUser is the channel
 * id, getLabel the name, getToken the description, getMode the importance, getType the lock-screen
 * visibility.
 */
public class SmfChannelConfig implements ConnectionInfo {
    private static final String CHANNEL_ID = "CH-SMF";

    private final Context context;

    public SmfChannelConfig(Context context) {
        this.context = context;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public String getUser() {
        return CHANNEL_ID;
    }

    @Override
    public CharSequence getLabel() {
        return context.getResources().getString(AppResources.StringIds.channel_smf_name);
    }

    @Override
    public String getToken() {
        return context.getResources().getString(AppResources.StringIds.channel_smf_description);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getPort() {
        return 0;
    }

    @Override
    public int getMode() {
        // 3 is NotificationManager.IMPORTANCE_DEFAULT; a channel id that already exists keeps its
        // importance when created again.
        return 3;
    }

    @Override
    public String getAddress() {
        return null;
    }
}
