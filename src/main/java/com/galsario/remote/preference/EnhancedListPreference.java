package com.galsario.remote.preference;

import android.content.Context;
import android.preference.ListPreference;

/**
 * Base of the framework list preferences that bind extra views of their own layout in onBindView
 * (STListPreference).
 */
public class EnhancedListPreference extends ListPreference {
    public EnhancedListPreference(Context context) {
        super(context);
    }
}
