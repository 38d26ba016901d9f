/*
 * Gathers static Android helpers for installing an update. They decide from a capability bit and
 * the app version whether the platform install path is allowed, and check whether this app
 * declares and may use the install-packages permission. They also build the Settings intent that
 * lets the user grant it, launch a viewer for a local file, and open the app's Play Store page.
 * File launches use a FileProvider content URI from Android 7.0 and a file URI below it.
 * openApkFile and openDocument let ActivityNotFoundException reach the caller, while openPlayStore
 * first retries with a web URL.
 */
package com.galsario.remote.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.VersionUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Update");

    /**
     * 判斷是否有平台古龍安裝套件的權限
     *
     * @return true if supported
     */
    public static boolean hasCapability(BitFlags capability, boolean usePlayStore, String versionName) {
        // A null capability set grants nothing.
        if (capability == null) {
            return false;
        }

        // Bit 37 of the flags decides the result. A PlayStore caller also needs versionName to
        // compare at or above v3.35.0, so "v3.34.0" forces false even with the bit set.
        boolean gotCapability = capability.getBit(37);
        // PlayStore path also needs version v3.35.0 or later
        if (usePlayStore && VersionUtils.compareDottedVersions(versionName, "v3.35.0") < 0) {
            gotCapability = false;
        }

        return gotCapability;
    }

    /**
     * 判斷本App是否有進行安裝APK的權限, 8.0需確認<br/>
     * app 需在 {@link #hasPermission(Context, String)} 中已申明
     *
     * @return true if ok, otherwise false
     */
    public static boolean canInstallPackages(Context context) {
        if (context == null) return false;
        // From Android 8.0 the app must both declare REQUEST_INSTALL_PACKAGES and have the user's
        // per-app approval, as reported by canRequestPackageInstalls. Older releases skip both
        // checks and get true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return InstallHelper.hasInstallPermission(context)
                    && context.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    /**
     * Whether the permission is declared by this app
     *
     * @return true if checked ok, otherwise false
     */
    public static boolean hasPermission(Context context, String perm) {
        if (context == null) return false;
        // Only the manifest's requested permissions are scanned, so true means declared, not
        // granted.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            // requestedPermissions is null when the app declares none, and a missing own package
            // is swallowed; both end in false.
            if (permissions != null)
                for (String info : permissions) {
                    if (info.equals(perm)) {
                        logger.trace("PermissionCheck:{} is declared", perm);
                        return true;
                    }
                }
        } catch (PackageManager.NameNotFoundException e) {

        }
        logger.trace("PermissionCheck:{} is NOT declared", perm);
        return false;
    }

    /**
     * 進行直接安裝apk 所需的權限設定動作
     *
     * @return intent if needs, else return null
     */
    public static Intent getUnknownSourcesIntent(Context context) {
        if (context == null) return null;
        // The per-app unknown-sources settings action exists only from 8.0. Null, on older
        // releases or for a null context, tells the caller there is nothing to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:" + context.getPackageName()));
        }
        return null;
    }

    public static boolean hasInstallPermission(Context context) {
        // Reports false below Android 6.0, but canInstallPackages calls it only from 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return hasPermission(context, "android.permission.REQUEST_INSTALL_PACKAGES");
        else
            return false;
    }

    /**
     * Helper for opening the downloaded APK file
     *
     * @param path    passed to FILEPROVIDER to gain apk(Uri)
     */
    public static void openApkFile(final Context context, String path) throws ActivityNotFoundException {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        String mimetype = FileUtils2.getMimeType(path);
        Uri uri;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0以上
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        logger.trace("path:{}, uri:{}, mimetype:{}", path, uri, mimetype);

        installIntent.setDataAndType(uri, mimetype);
        // The read grant lets the receiving installer open the content URI. NEW_TASK is needed
        // because context may be a non-Activity context.
        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    public static boolean isPlayStoreInstalled(Context context) {
        try {
            // Looks the Play Store package up by name; NameNotFoundException is the only sign that
            // it is absent.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Uses the same URI and flag handling as openApkFile, for any file the MIME lookup recognizes,
     * without logging.
     */
    public static void openDocument(Context context, String path) throws ActivityNotFoundException {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        String mimetype = FileUtils2.getMimeType(path);
        Uri uri;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0以上
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        openIntent.setDataAndType(uri, mimetype);
        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }

    public static void openPlayStore(Context context) {
        // The market: URI is pinned to the Play Store package. If no activity handles it, the
        // catch opens the HTTPS details page in any app that handles it, and that second launch
        // can itself throw.
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

}
