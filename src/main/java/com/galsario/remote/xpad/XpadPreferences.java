/*
 * Wraps SharedPreferences with typed getters and setters for the widget alpha and several one-time
 * flags. Each getter returns the caller's default when the key has never been stored. Each setter
 * writes one key through apply, which updates the in-memory values at once and saves to disk in
 * the background, so a get right after a set sees the new value.
 */
package com.galsario.remote.xpad;

import android.content.SharedPreferences;

public class XpadPreferences {
    // Preference names
    private static final String WIDGET_ALPHA_KEY = "PREFS_WIDGET_ALPHA";
    private static final String FIRST_RUN_KEY = "XPAD_FIRST_RUN";
    private static final String FIRST_INIT_KEY = "XPAD_FIRST_INIT";
    private static final String FIRST_ADD_PROFILE_KEY = "XPAD_FIRST_ADD_PROFILE";
    private static final String FIRST_EDIT_COMMIT_KEY = "XPAD_FIRST_EDIT_COMMIT";
    private static final String NEVER_SHOW_ICON_UPDATE_KEY = "XPAD_NEVERSHOW_ICON_UPDATE";

    private final SharedPreferences preferences;

    public final static int NO_FLAGS = 0;

    public XpadPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns defaultValue until setWidgetAlpha has stored a value.
     */
    public int getWidgetAlpha(int defaultValue) {
        return preferences.getInt(WIDGET_ALPHA_KEY, defaultValue);
    }

    public boolean getFirstInit(boolean firstInit) {
        return preferences.getBoolean(FIRST_INIT_KEY, firstInit);
    }

    public boolean getFirstAddProfile(boolean firstAddProfile) {
        return preferences.getBoolean(FIRST_ADD_PROFILE_KEY, firstAddProfile);
    }

    public boolean getFirstEditCommit(boolean firstEditCommit) {
        return preferences.getBoolean(FIRST_EDIT_COMMIT_KEY, firstEditCommit);
    }

    /**
     * The argument is only the fallback for a missing key; a stored value always takes precedence.
     */
    public boolean getFirstRun(boolean firstRun) {
        return preferences.getBoolean(FIRST_RUN_KEY, firstRun);
    }

    public boolean getNeverShowIconUpdate(boolean neverShowFlag) {
        return preferences.getBoolean(NEVER_SHOW_ICON_UPDATE_KEY, neverShowFlag);
    }

    public void setWidgetAlpha(int value) {
        // Each setter opens its own editor, so a series of setters makes separate writes rather
        // than one atomic batch.
        preferences.edit()
            .putInt(WIDGET_ALPHA_KEY, value)
            .apply();
    }

    public void setFirstInit(boolean value) {
        preferences.edit()
            .putBoolean(FIRST_INIT_KEY, value)
            .apply();
    }

    public void setFirstAddProfile(boolean value) {
        preferences.edit()
            .putBoolean(FIRST_ADD_PROFILE_KEY, value)
            .apply();
    }

    public void setFirstEditCommit(boolean value) {
        preferences.edit()
            .putBoolean(FIRST_EDIT_COMMIT_KEY, value)
            .apply();
    }

    public void setFirstRun(boolean value) {
        preferences.edit()
            .putBoolean(FIRST_RUN_KEY, value)
            .apply();
    }

    public void setNeverShowIconUpdate(boolean value) {
        preferences.edit()
            .putBoolean(NEVER_SHOW_ICON_UPDATE_KEY, value)
            .apply();
    }
}
