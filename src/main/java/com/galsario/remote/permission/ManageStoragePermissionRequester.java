/*
 * Requester for all-files storage access on API R and above. Grant state comes only from
 * Environment.isExternalStorageManager, whatever permission names were passed. A request opens the
 * all-files access settings screen with startActivityForResult. When the host forwards the
 * activity result, onActivityResult checks again and reports granted or never-ask, never
 * RESULT_DENIED.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(Build.VERSION_CODES.R)
public class ManageStoragePermissionRequester extends BasePermissionRequester {
    private final Logger logger = LoggerFactory.getLogger("ST-Permission");

    public ManageStoragePermissionRequester(String[] permissions, int requestCode) {
        super(permissions, requestCode);
    }

    @Override
    public void onActivityResult(@NonNull Activity activity) {
        super.onActivityResult(activity);
        logger.trace("");

        // The permission argument is unused by isGranted here, so null is passed.
        final boolean isGranted = isGranted(activity, null);
        if (isGranted) {
            notifyResult(PermissionRequester.RESULT_GRANTED);
        } else {
            // Reporting never-ask for every non-grant makes a later request() with loopCheck true
            // stop instead of opening the settings screen again.
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        }
    }

    @Override
    protected boolean isGranted(@NonNull Context context, @NonNull String permission) {
        // The same answer for every permission name, so the base loops only repeat one check.
        return Environment.isExternalStorageManager();
    }

    @Override
    protected void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        logger.trace("");
        // A failed launch is logged and reported as never-ask, since the screen cannot be opened.
        try {
            // No package URI is set, so this action opens the general all-files access list rather
            // than this app's own page.
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            logger.warn("Failed to request MANAGE_EXTERNAL_STORAGE permission - {}", e.getMessage());
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        } catch (Exception e) {
            logger.warn("Failed to request MANAGE_EXTERNAL_STORAGE permission - {}", e.getMessage());
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        }
    }
}
