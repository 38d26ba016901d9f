package com.galsario.remote.service;

import android.content.Context;

import com.galsario.remote.AppResources;

/**
 * Changing getMode has no effect where channel "CH-Updater" already exists, because Android keeps
 * that channel's importance.
 */
public class UpdaterChannelConfig implements ConnectionInfo {
    private final static String CHANNEL_ID = "CH-Updater";

    private final Context context;

    public UpdaterChannelConfig(Context context) {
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
        return context.getResources().getString(AppResources.StringIds.channel_updater_name);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getPort() {
        return 1;
    }

    @Override
    public String getToken() {
        return context.getResources().getString(AppResources.StringIds.channel_updater_description);
    }

    @Override
    public int getMode() {
        // 4 is IMPORTANCE_HIGH, which may show notifications as heads-up.
        return 4;
    }

    @Override
    public String getAddress() {
        return null;
    }
}
