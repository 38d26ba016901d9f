/*
 * Static string helpers: checking the four-part version format, building a user-agent line with
 * the version optionally masked, and testing for empty text.
 */
package com.galsario.lookup.utils;

public class VersionUtils {

    public static boolean isVersionString(final String v) {
        if (isEmpty(v)) return false;
        // Needs three digit groups and then one alphanumeric group, separated by dots: "1.2.3.b7"
        // matches, "1.2.3" does not.
        return v.matches("\\d+\\.\\d+\\.\\d+\\.[0-9a-zA-Z]+");
    }


    public static String formatUserAgent(String app, String apkVer, String os, String model, String locale) {
        // trim only removes outer spaces left by empty trailing fields, e.g. an empty locale.
        return (String.format("%s/%s %s %s %s", app, apkVer, os, model, locale)).trim();
    }


    public static String formatMaskedUserAgent(String app, String apkVer, String os, String model, String locale) {
        return (String.format("%s/%s %s %s %s", app, apkVer.replaceAll("[a-zA-Z]", "0"), os, model, locale)).trim();
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
