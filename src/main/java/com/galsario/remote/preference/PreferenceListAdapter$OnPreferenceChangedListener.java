package com.galsario.remote.preference;

/**
 * Told when a row of PreferenceListAdapter stores its new value.
 */
public interface PreferenceListAdapter$OnPreferenceChangedListener {
    void onPreferenceChanged(String key, boolean value);
}
