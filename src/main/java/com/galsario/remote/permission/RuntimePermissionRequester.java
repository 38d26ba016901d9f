/*
 * Requester for ordinary runtime permissions. Each permission is checked with ContextCompat and
 * the whole array is requested with Activity.requestPermissions on API M and above. When the host
 * forwards the permission result, the first denied entry decides between DENIED and
 * DENY_NEVER_ASK, using the rationale flag; if nothing is denied, the result is GRANTED.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimePermissionRequester extends BasePermissionRequester {
    private final Logger logger = LoggerFactory.getLogger("ST-Permission");

    public RuntimePermissionRequester(String[] permissions, int requestCode) {
        super(permissions, requestCode);
    }


    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] result) {
        super.onRequestPermissionsResult(activity, permissions, result);
        logger.trace("permissions:{}, result:{}", permissions, result);


        // An empty result reports nothing, so observers stay on the REQUEST state.
        if (permissions.length == 0) {
            return;
        }

        boolean isGranted = false;
        boolean canNeverAskAnymore = false;
        // Assumes result[i] belongs to permissions[i]. Example: camera granted, then microphone
        // denied with no rationale shown, gives isGranted false and canNeverAskAnymore true, so
        // the result is DENY_NEVER_ASK.
        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];

            isGranted = result[i] == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                // Below M the flag stays false, so any denial is reported as plain DENIED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A false rationale right after a denial is taken to mean the system will not
                    // ask again.
                    canNeverAskAnymore = !activity.shouldShowRequestPermissionRationale(permission);
                }
                break;
            }
        }

        if (isGranted) {
            notifyResult(PermissionRequester.RESULT_GRANTED);
        } else if (canNeverAskAnymore) {
            notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
        } else {
            notifyResult(PermissionRequester.RESULT_DENIED);
        }
    }

    @Override
    protected boolean isGranted(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        // Below M nothing is requested and no result is notified from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
