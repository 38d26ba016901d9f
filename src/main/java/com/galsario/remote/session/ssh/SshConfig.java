package com.galsario.remote.session.ssh;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The terminal settings of the SSH settings screen: whether the extra keys toolbar shows, and how
 * many rows a terminal keeps for scrolling back.
 */
public class SshConfig {

    private static final String TOOLBAR_KEY = "SP_KEY_SSH_TOOLBAR";
    private static final String TRANSCRIPT_ROWS_KEY = "SP_KEY_SSH_TRANSCRIPT_ROWS";
    private static final int DEFAULT_TRANSCRIPT_ROWS = 2000;

    private static boolean toolbarVisible = true;

    private final SharedPreferences prefs;

    public SshConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Reads the toolbar setting that {@link #isToolbarVisible()} reports.
     */
    public static void init(Context context) {
        toolbarVisible = new SshConfig(PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext())).isEnabled();
    }

    public static boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public boolean isEnabled() {
        return prefs.getBoolean(TOOLBAR_KEY, true);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(TOOLBAR_KEY, enabled).apply();
        toolbarVisible = enabled;
    }

    public int getListValue() {
        return prefs.getInt(TRANSCRIPT_ROWS_KEY, DEFAULT_TRANSCRIPT_ROWS);
    }

    public void setListValue(int rows) {
        prefs.edit().putInt(TRANSCRIPT_ROWS_KEY, rows).apply();
    }

    /**
     * @return the rows a new terminal keeps
     */
    public Integer getTerminalOptions() {
        return getListValue();
    }
}
