/*
 * Shared base for permission requesters. Subclasses supply a per-permission isGranted check and a
 * requestPermission launcher. request() checks every permission and reports RESULT_GRANTED at once
 * when all pass; otherwise it launches the subclass request, unless the loop check stops it.
 * notifyResult forwards each outcome to the optional callback and records it in result, which the
 * loop check in request() reads on the next call. The activity callbacks do nothing here, so each
 * subclass overrides the one its request path produces and turns it into a notifyResult call.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePermissionRequester implements PermissionRequester {
    private final Logger logger = LoggerFactory.getLogger("ST-Permission");

    public final String[] permissions;
    public final int requestCode;
    /**
     * Null until the first notifyResult call; boxed so that "no outcome yet" is distinct from
     * RESULT_GRANTED, which is 0.
     */
    private Integer result;
    private ResultCallback callback;

    public BasePermissionRequester(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onActivityResult(@NonNull Activity activity) {
        // no default behavior
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] result) {
        // no default behavior
    }

    protected abstract boolean isGranted(@NonNull Context context, @NonNull String permission);

    @Override
    public final boolean hasPermission(@NonNull Context context) {
        // Starts false, so an empty permissions array yields false here, while request() treats
        // the same empty array as granted.
        boolean isGranted = false;
        for (String permission : permissions) {
            isGranted = isGranted(context, permission);
            if (!isGranted) {
                return isGranted;
            }
        }
        return isGranted;
    }

    protected abstract void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, int requestCode);

    @Override
    public final void setResultCallback(@Nullable ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void notifyResult(@PermissionResultCode int result) {
        if (callback != null) {
            // Only logged when a callback is set, but the result below is recorded either way.
            logger.info("Permission:[{}] - {}", permissions, PermissionResults.describe(result));
            callback.onResult(requestCode, result);
        }
        // Recorded after the callback runs, so a request() made from inside the callback still
        // sees the previous outcome in the loop check.
        this.result = result;
    }

    @Override
    public final void request(@NonNull Activity activity, boolean loopCheck) {
        logger.trace("");

        // an empty permission list counts as granted here
        boolean isGranted = true;
        for (String permission : permissions) {
            isGranted = isGranted(activity, permission);
            if (!isGranted) {
                break;
            }
        }
        if (!isGranted) {
            // Example: the last outcome was RESULT_DENY_NEVER_ASK and the caller retries with
            // loopCheck true. The requester reports never-ask again without launching, so a caller
            // that re-requests on every result does not cycle forever.
            if (loopCheck && result != null && result == PermissionRequester.RESULT_DENY_NEVER_ASK) {
                logger.debug("need to interrupt the request to avoid the infinite loop");
                notifyResult(PermissionRequester.RESULT_DENY_NEVER_ASK);
            } else {
                requestPermission(activity, this.permissions, requestCode);
            }
        } else {
            notifyResult(PermissionRequester.RESULT_GRANTED);
        }
    }

    public Integer getResult() {
        return result;
    }
}
