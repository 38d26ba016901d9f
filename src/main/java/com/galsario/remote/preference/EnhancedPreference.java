package com.galsario.remote.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Base of the framework preferences that bind extra views of their own layout in onBindView
 * (EnhancedButtonPreference).
 */
public class EnhancedPreference extends Preference {
    public EnhancedPreference(Context context) {
        super(context);
    }

    public EnhancedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
