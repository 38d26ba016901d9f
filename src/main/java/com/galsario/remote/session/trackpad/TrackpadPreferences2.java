/*
 * Stores trackpad settings in the given SharedPreferences under fixed keys: acceleration and
 * sensitivity as ints defaulting to 50, button transparency as an int defaulting to 0, and a
 * key-info flag defaulting to true. Each setter writes one key through apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.galsario.remote.session.trackpad;

import android.content.SharedPreferences;

public class TrackpadPreferences2 {

    private final static String ACCELERATION_KEY = "SP_KEY_TRACKPAD_MOUSE_ACCELERATION";
    private final static String SENSITIVITY_KEY = "SP_KEY_TRACKPAD_MOUSE_SENSITIVITY";
    private final static String BUTTON_TRANSPARENCY_KEY = "SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY";
    private final static String MOUSE_KEY_INFO_SHOW_KEY = "MOUSE_KEY_INFO_SHOW";

    private final SharedPreferences prefs;

    public TrackpadPreferences2(final SharedPreferences preferences) {
        this.prefs = preferences;
    }

    public void setMouseKeyInfoShow(boolean shown) {
        prefs.edit().putBoolean(MOUSE_KEY_INFO_SHOW_KEY, shown).apply();
    }

    /**
     * Returns 50 until a value has been stored; nothing here bounds the values callers store.
     */
    public int getAcceleration() {
        return prefs.getInt(ACCELERATION_KEY, 50);
    }

    public int getSensitivity() {
        return prefs.getInt(SENSITIVITY_KEY, 50);
    }

    public int getButtonTransparency() {
        return prefs.getInt(BUTTON_TRANSPARENCY_KEY, 0);
    }

    public boolean isMouseKeyInfoShown() {
        return prefs.getBoolean(MOUSE_KEY_INFO_SHOW_KEY, true);
    }

    public void setAcceleration(int accel) {
        prefs.edit().putInt(ACCELERATION_KEY, accel).apply();
    }

    public void setSensitivity(int sensitivity) {
        prefs.edit().putInt(SENSITIVITY_KEY, sensitivity).apply();
    }

    public void setButtonTransparency(int transparency) {
        prefs.edit().putInt(BUTTON_TRANSPARENCY_KEY, transparency).apply();
    }
}
