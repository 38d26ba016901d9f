/*
 * Checks whether the Play Store app and the business package are installed, launches the business
 * app, and opens its store listing, falling back to a web page when no store app handles the
 * market link.
 */
package com.galsario.remote.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayStoreHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");
    public static final String APK_URL = "https://download.vendor.example/droidclient/stb/business_arm.apk";

    private static final String BUSINESS_PACKAGE = "com.galsario.remote.business";

    /**
     * Installed means getPackageInfo finds the package; a NameNotFoundException is the only
     * outcome mapped to false.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isBusinessAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(BUSINESS_PACKAGE,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("Exception:\n" , e);
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage yields null when the package is missing or has no launcher
     * activity; then nothing starts and nothing is logged.
     */
    public static void launchBusinessApp(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage(BUSINESS_PACKAGE);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            logger.warn("Exception:\n" , e);
        }
    }

    public static void openBusinessAppInStore(Context context) {
        try {
            // The market link is pinned to the store package, so without that app startActivity
            // throws ActivityNotFoundException, and the catch opens the same listing as a web page
            // with any handler.
            Uri uri = Uri.parse("market://details?id=" + BUSINESS_PACKAGE);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + BUSINESS_PACKAGE);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
