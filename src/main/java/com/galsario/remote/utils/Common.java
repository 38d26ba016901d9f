package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.cloud2.task.TaskResult;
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

    /** The app store this build is sold in (the store the cloud prices items for). */
    public static String getStore() {
        return com.galsario.remote.AppBuildConfig.STORE_NAME;
    }

    /** The name of the store where the app is rated. */
    public static String getRatingMarket(Context context) {
        return com.galsario.remote.AppBuildConfig.STORE_LABEL;
    }

    /** The app's page in that store. */
    public static android.net.Uri getRatingURI(Context context) {
        return android.net.Uri.parse(com.galsario.remote.AppBuildConfig.MARKET_URI);
    }

    /** The address of a stored e-mail (it is stored as typed: trimmed and lower case). */
    public static String decodeEmail(String stored) {
        return stored == null ? "" : stored.trim();
    }

    /** The cloud URL an e-mail's domain names ("" when it has none). */
    public static String decodeEmailToUrl(String stored) {
        String email = decodeEmail(stored);
        int at = email.lastIndexOf('@');
        return at < 0 || at == email.length() - 1 ? "" : "https://" + email.substring(at + 1);
    }

    /** The device's language as an Accept-Language value, e.g. "en-US". */
    public static String getAcceptLanguage() {
        return java.util.Locale.getDefault().getLanguage() + "-" + java.util.Locale.getDefault().getCountry();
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

    public static boolean isTrialBuild() {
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

    public static void setEmail(SharedPreferences prefs, String email) {
        prefs.edit().putString(AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_EMAIL, email).apply();
    }

    /**
     * The older sign-in screens' "stay signed in" (read with isStayLogin) and "trust this device" choices, under
     * AppPreferences' keys.
     */
    public static void setStayLogin(SharedPreferences prefs, boolean stay) {
        prefs.edit().putBoolean("SP_KEY_STAY_LOGIN", stay).apply();
    }

    public static boolean getTrustDevice(SharedPreferences prefs, boolean defValue) {
        return prefs.getBoolean("SP_KEY_TRUST_DEVICE", defValue);
    }

    public static void setTrustDevice(SharedPreferences prefs, boolean trust) {
        prefs.edit().putBoolean("SP_KEY_TRUST_DEVICE", trust).apply();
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

    /**
     * The older sign-in screen (cloud/portal/STELoginActivity): the edition it signs in to, the last account it signed
     * in (kept as the app's own account keys) and the account typed before a switch of edition; the enterprise (STE)
     * edition keeps its own copies of both.
     */
    public enum ProductType { STE, STB }

    /** The standard service's address, as AppPreferences.getApiBaseUrl gives it. */
    private static final String STB_URL = "https://v3-src-android.api.example";

    /** The password of a sign-in whose policy forbids keeping it. */
    public static String pendingPassword;
    private static volatile boolean forceRelogin;
    private static volatile boolean policyReady;
    private static volatile boolean policyChecked;

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    public static void initConfig(Context context) {
        AppMode.getPolicy().resetPolicy(true, context);
    }

    public static String getStbUrl() {
        return STB_URL;
    }

    /** The enterprise edition keeps its own copy of each account field; a field never set reads as empty. */
    private static String editionKey(String key) {
        return AppMode.isSte() ? key + "_STE" : key;
    }

    private static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(editionKey(key), value).commit();
    }

    public static String getLastUrl(SharedPreferences prefs) {
        return prefs.getString(editionKey(AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_ADDRESS), "");
    }

    public static void setLastUrl(SharedPreferences prefs, String url) {
        putString(prefs, AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_ADDRESS, url);
    }

    public static String getLastEmail(SharedPreferences prefs) {
        return prefs.getString(editionKey(AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_EMAIL), "");
    }

    public static void setLastEmail(SharedPreferences prefs, String email) {
        putString(prefs, AccountManagerImpl.SharedPrefsAccountStorage.KEY_CLOUD_EMAIL, email);
    }

    public static String getLastPassword(SharedPreferences prefs) {
        return prefs.getString(editionKey(AppPreferences.CLOUD_PWD_ENHANCED_KEY), "");
    }

    public static void setLastPassword(SharedPreferences prefs, String password) {
        putString(prefs, AppPreferences.CLOUD_PWD_ENHANCED_KEY, password);
    }

    public static String getTempUrl(SharedPreferences prefs) {
        return prefs.getString(editionKey("SP_KEY_CLOUD_TEMP_PREFIX"), "");
    }

    public static void setTempUrl(SharedPreferences prefs, String url) {
        putString(prefs, "SP_KEY_CLOUD_TEMP_PREFIX", url);
    }

    public static String getTempEmail(SharedPreferences prefs) {
        return prefs.getString(editionKey("SP_KEY_CLOUD_TEMP_EMAIL"), "");
    }

    public static void setTempEmail(SharedPreferences prefs, String email) {
        putString(prefs, "SP_KEY_CLOUD_TEMP_EMAIL", email);
    }

    public static String getTempPassword(SharedPreferences prefs) {
        return prefs.getString(editionKey("SP_KEY_CLOUD_TEMP_PWD"), "");
    }

    public static void setTempPassword(SharedPreferences prefs, String password) {
        putString(prefs, "SP_KEY_CLOUD_TEMP_PWD", password);
    }

    public static boolean isStayLogin(SharedPreferences prefs, boolean defValue) {
        return prefs.getBoolean("SP_KEY_STAY_LOGIN", defValue);
    }

    public static boolean isForceRelogin() {
        return forceRelogin;
    }

    public static void setForceRelogin(boolean force) {
        forceRelogin = force;
    }

    public static void setPolicyReady(boolean ready) {
        policyReady = ready;
    }

    public static void setPolicyChecked(boolean checked) {
        policyChecked = checked;
    }

    /** The message the server gave with a failed request, if any. */
    public static String getErrorMessage(TaskResult result) {
        return result.message;
    }
}
