package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Build switches and the app-wide preferences that older screens reach through one class.
 */
public class Common {
    private static volatile boolean testServer;
    private static volatile boolean debugLogging;

    /**
     * The experimental settings page: shown when enabled, or forced on by the build.
     */
    public static volatile boolean experimentalEnabled;
    public static volatile boolean experimentalForced;

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    /**
     * This build is the current client, not a legacy or sandbox one.
     */
    public static boolean isLegacyBuild() {
        return false;
    }

    public static boolean isSandboxBuild() {
        return false;
    }

    /**
     * The partner release this build is; 0 is the standard release (provider.Remote's base authority).
     */
    public static int getReleaseKeyCode() {
        return 0;
    }

    /**
     * The acknowledgements page the app ships (res/raw/acknowledgement_page.html), for a WebView.
     */
    public static String getAcknowledgementUrl() {
        return "file:///android_res/raw/acknowledgement_page.html";
    }

    public static boolean isTestServer() {
        return testServer;
    }

    public static void setTestServer(boolean test) {
        testServer = test;
    }

    public static boolean isDebugLogging() {
        return debugLogging;
    }

    public static void setDebugLogging(boolean debug) {
        debugLogging = debug;
    }
}
