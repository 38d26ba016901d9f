/*
 * Keeps keyboard settings in SharedPreferences behind the SessionControl interface: a keyboard
 * height for each orientation, a mode integer and two boolean flags. Every write uses apply(),
 * which queues the disk write, and the new value is visible to the next read straight away.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import session.control.SessionControl;

public class KeyboardPreferences implements SessionControl {
    public static final String KBD_MODE_KEY = "SP_KBD_MODE";
    private static final String PORTRAIT_KEY = "ORIENTATION_PORTRAIT";
    private static final String LANDSCAPE_KEY = "ORIENTATION_LANDSCAPE";
    private static final String AUTO_POPUP_KEY = "SP_KEY_AUTO_POPUP_KEYBOARD";
    private static final String MAP_KEY_PREF = "SP_KEY_MAP_KEY";

    private final SharedPreferences preferences;

    public KeyboardPreferences(SharedPreferences prefs) {
        preferences = prefs;
    }

    @Override
    public void setActive(boolean enabled) {
        // setActive and isEnabled use the same map-key flag, while setEnabled and isActive share
        // the auto-popup flag.
        preferences.edit().putBoolean(MAP_KEY_PREF, enabled).apply();
    }

    @Override
    public void setSize(int size, int orientation) {
        // Any orientation other than landscape, undefined included, counts as portrait. getValue
        // splits the same way, so a size stored here is read back there.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            preferences.edit().putInt(PORTRAIT_KEY, size).apply();
        } else {
            preferences.edit().putInt(LANDSCAPE_KEY, size).apply();
        }
    }

    @Override
    public int getSize() {
        // Reads the value written by setMode, or 1 if none has been stored.
        return preferences.getInt(KBD_MODE_KEY, 1);
    }

    @Override
    public int getValue(int orientation) {
        // 0 means no height is stored yet. KeyboardPresenter.init then uses 240 dp, and
        // onOrientationChanged leaves the mode unchanged.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return preferences.getInt(PORTRAIT_KEY, 0);
        } else {
            return preferences.getInt(LANDSCAPE_KEY, 0);
        }
    }

    @Override
    public boolean isEnabled() {
        return preferences.getBoolean(MAP_KEY_PREF, false);
    }


    @Override
    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(AUTO_POPUP_KEY, enabled).apply();
    }

    @Override
    public boolean isActive() {
        return preferences.getBoolean(AUTO_POPUP_KEY, false);
    }

    @Override
    public void setMode(int keyMode) {
        preferences.edit().putInt(KBD_MODE_KEY, keyMode).apply();
    }
}
