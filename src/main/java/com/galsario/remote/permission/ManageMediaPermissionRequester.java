/*
 * Requester for media-management special access on API S and above. Grant state comes only from
 * MediaStore.canManageMedia, whatever permission names were passed. A request opens the settings
 * screen for this app's package with startActivityForResult. When the host forwards the activity
 * result, onActivityResult checks again and reports granted or never-ask; this class never reports
 * RESULT_DENIED.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
@RequiresApi(Build.VERSION_CODES.S)
public class ManageMediaPermissionRequester extends BasePermissionRequester {
    private final Logger logger = LoggerFactory.getLogger("ST-Permission");

    public ManageMediaPermissionRequester(String[] permissions, int requestCode) {
        super(permissions, requestCode);
    }

    @Override
    public void onActivityResult(@NonNull Activity activity) {
        super.onActivityResult(activity);
        logger.trace("");

        // The permission argument is ignored by this class's isGranted, so null is passed.
        final boolean isGranted = isGranted(activity, null);
        if (isGranted) {
            notifyResult(PermissionRequester.RESULT_GRANTED);
        } else {
            // Any non-grant after the screen returns becomes never-ask, so a later request() with
            // loopCheck true reports again instead of reopening the screen.
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        }
    }

    @Override
    protected boolean isGranted(@NonNull Context context, @NonNull String permission) {
        // Ignores the permission, so the base loop gets the same answer for every entry, but
        // hasPermission still returns false for an empty array.
        return MediaStore.canManageMedia(context);
    }

    @Override
    protected void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        logger.trace("");
        // If the screen cannot be started, a warning is logged and a non-grant result is notified.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_MANAGE_MEDIA);
            // The package URI points the settings screen at this app's own entry.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            logger.warn("Failed to request MANAGE_MEDIA permission - {}", e.getMessage());
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        } catch (Exception e) {
            logger.warn("Failed to request MANAGE_MEDIA permission - {}", e.getMessage());
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        }
    }
}
