package com.galsario.remote;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * The title bar of the framework activities (first-run, shop, tablet settings): their window's
 * action bar. A window without one (a NoActionBar theme) is left as it is.
 */
public class ActivityLayoutHelper {

    private final Activity activity;

    private final ActionBar actionBar;

    public ActivityLayoutHelper(Activity activity) {
        this.activity = activity;
        this.actionBar = activity.getActionBar();
    }

    /** Shows or hides the back (up) arrow. */
    public void setBackVisible(boolean visible) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    /** The listener of the title bar's home/back control. */
    public void setOnClickListener(View.OnClickListener listener) {
        View home = activity.findViewById(android.R.id.home);
        if (home != null) {
            home.setOnClickListener(listener);
        }
    }

    public void setTitleEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setTitle(int titleResId) {
        activity.setTitle(titleResId);
    }

    /** Enables the home control; a non-zero icon replaces the app icon. */
    public void setHomeEnabled(boolean enabled, int iconResId) {
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
            actionBar.setDisplayShowHomeEnabled(enabled);
            if (iconResId != 0) {
                actionBar.setIcon(iconResId);
            }
        }
    }

    /** Shows the home control as up; a non-zero icon replaces the up arrow. */
    public void setHomeAsUp(boolean up, int indicatorResId) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(up);
            if (indicatorResId != 0) {
                actionBar.setHomeAsUpIndicator(indicatorResId);
            }
        }
    }
}
