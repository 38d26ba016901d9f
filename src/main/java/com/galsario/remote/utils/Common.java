package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.login.AccountManagerImpl;
import com.galsario.remote.preference.AppPreferences;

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

    /**
     * The help pages always offer the log upload and the feedback page.
     */
    public static boolean isLogUploadEnabled() {
        return true;
    }

    public static boolean isFeedbackEnabled() {
        return true;
    }

    /**
     * The signed-in account as the older version kept it in the app's preferences (AppPreferences migrates the
     * e-mail from there): e-mail, encrypted password, enterprise server address, sign-in token.
     */
    public static final String DEFAULT_STE_PASSWORD = "";

    public static String getEmail(SharedPreferences prefs) {
        return prefs.getString(AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_EMAIL, null);
    }

    public static String getPassword(SharedPreferences prefs) {
        return prefs.getString(AppPreferences.CLOUD_PWD_ENHANCED_KEY, null);
    }

    public static void setPassword(SharedPreferences prefs, String password) {
        prefs.edit().putString(AppPreferences.CLOUD_PWD_ENHANCED_KEY, password).apply();
    }

    public static String getServerUrl(SharedPreferences prefs) {
        return prefs.getString(AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_ADDRESS, null);
    }

    public static void setLoginToken(SharedPreferences prefs, String token) {
        prefs.edit().putString("SP_KEY_CLOUD_TOKEN", token).apply();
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

    /**
     * The enterprise (STE) edition's hooks of the older settings screens: a session there ends when the user
     * leaves the app, and a screen that comes back asks for the sign-in again. The app runs as the standard
     * edition (AppMode.isSte() false), where no STE session exists.
     */
    private static volatile boolean userLeft;
    private static volatile boolean subPageOpened;

    public static boolean isSteSession() {
        return AppMode.isSte();
    }

    /** The leave hint that follows is one of the app's own pages opening, not the user leaving the app. */
    public static void setSubPageOpened(boolean opened) {
        subPageOpened = opened;
    }

    public static void setUserLeft(boolean left) {
        if (left && subPageOpened) {
            subPageOpened = false;
            return;
        }
        userLeft = left;
    }

    public static void onSteResume(Activity activity) {
        if (userLeft) {
            userLeft = false;
            restartToLogin(activity, false, false);
        }
    }

    public static void onNetworkUnavailable(Activity activity, boolean clearData) {
        restartToLogin(activity, false, clearData);
    }

    /**
     * Ends the signed-in state and opens the sign-in screen: a sign-out forgets the password, a plain restart
     * signs in again by itself.
     */
    public static void restartToLogin(Activity activity, boolean signOut, boolean clearData) {
        ((RemoteApp) activity.getApplication()).startLoginActivity(clearData ? LogoutMode.LOGOUT_AND_CLEAR_DATA
                : signOut ? LogoutMode.LOGOUT_AND_CLEAR_PWD : LogoutMode.LOGOUT_AND_AUTO_LOGIN);
        activity.finish();
    }

    /**
     * The store the app bills through (0 Google Play, 2 Amazon): the app's shop is GooglePolicy's.
     */
    public static int getBillingType() {
        return 0;
    }
}
