package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.galsario.remote.preference.PreferenceStore;

/**
 * The app's settings by option number (AppSettingsProvider), and the stores behind them.
 */
public interface RemotePreferences {
    SharedPreferences getSharedPreferences();

    @NonNull
    PreferenceStore createPreferenceStore(Context context, AccountItem user);

    Object get(int option);

    void set(int option, Object value);
}
