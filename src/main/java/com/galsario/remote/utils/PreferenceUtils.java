package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.galsario.remote.AccountItem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared preferences, and the ids the app derives from its settings for tracking.
 */
public class PreferenceUtils {
    /**
     * The fixed salt of the legacy encrypted preferences' key.
     */
    public static final byte[] SALT = "com.galsario.remote.prefs".getBytes(StandardCharsets.UTF_8);

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context);
    }

    /**
     * The engine can lower the stream quality on a poor network; the setting turns it on.
     */
    public static boolean isNetworkDegradationSupported() {
        return true;
    }

    public static boolean isNetworkDegradationEnabled() {
        return isNetworkDegradationSupported();
    }

    /**
     * The whiteboard comes back with its session.
     */
    public static boolean shouldShowOnResume() {
        return true;
    }

    /**
     * SHA-256 in hex, so that tracking never carries the id itself.
     */
    public static String toUid(@Nullable String id) {
        if (id == null) return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeDeviceId(@Nullable String deviceId) {
        return toUid(deviceId);
    }

    /**
     * The account's tracking id: the hash of where it signs in and who it is.
     */
    public static String toTrackingId(@Nullable AccountItem account) {
        if (account == null) return null;
        return toUid(HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress));
    }
}
