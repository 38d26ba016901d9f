package com.galsario.remote.preference;

import android.content.SharedPreferences;

/**
 * Per-account settings addressed by integer ids (see UserPrefsStore for the ids).
 */
public interface PreferenceStore {
    SharedPreferences getSharedPreferences();

    void set(int resId, Object value);

    Object getValue(int resId, Object defValue);
}
