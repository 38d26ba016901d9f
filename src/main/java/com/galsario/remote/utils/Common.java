package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Build switches and the app-wide preferences that older screens reach through one class.
 */
public class Common {
    private static volatile boolean testServer;
    private static volatile boolean debugLogging;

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
