/*
 * Coordinates permission requests for a screen through one LiveData stream and a map of requesters
 * keyed by request code. requestPermission publishes REQUEST, registers the requester and installs
 * a callback that turns its int codes into PermissionResource values, then starts the request. The
 * host must forward activity results and permission results through the dispatch methods, which
 * route them by request code to the same requester. Every request shares one results stream, so
 * observers see only the latest state and tell requests apart by the data field.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionViewModel extends ViewModel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Permission");


    /**
     * One stream for all request codes; a new request replaces whatever value was shown before.
     */
    private final MutableLiveData<PermissionResource<Integer>> results = new MutableLiveData<>();
    /**
     * A later requestPermission with the same code replaces the earlier requester, and nothing in
     * this class removes entries.
     */
    private final Map<Integer, PermissionRequester> requesters = new HashMap<>();


    public static void openAppSettings(@NonNull Activity activity, @Nullable String action) {
        LOG.info("action:{}", action);

        // When StringUtils reports the action empty, nothing is launched and nothing is logged
        // beyond the action line.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Launch failures are only logged, so the caller gets no signal that the settings screen
        // did not open.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.warn("settingPermission exception:\n", e);
        } catch (Exception e) {
            LOG.warn("settingPermission exception:\n", e);
        }
    }

    /**
     * Returns false for a code that was never passed to requestPermission, even if the permission
     * is held.
     */
    public boolean isRequestGranted(Context context, int requestCode) {
        PermissionRequester requester = requesters.get(requestCode);
        if (requester != null) {
            return requester.hasPermission(context);
        }
        return false;
    }

    public void dispatchActivityResult(@NonNull Activity activity, int requestCode) {
        LOG.trace("requestCode:{}", requestCode);

        PermissionRequester requester = requesters.get(requestCode);
        if (requester != null) {
            // The requester decides what this means; only the special-access requesters react to
            // it.
            requester.onActivityResult(activity);
        } else {
            LOG.warn("missing the requester with requestCode:{} to handle result", requestCode);
        }
    }

    public void dispatchRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LOG.trace("requestCode:{}", requestCode);

        PermissionRequester requester = requesters.get(requestCode);
        if (requester != null) {
            requester.onRequestPermissionsResult(activity, permissions, grantResults);
        } else {
            LOG.warn("missing the requester with requestCode:{} to handle result", requestCode);
        }
    }

    public LiveData<PermissionResource<Integer>> requestPermission(@NonNull Activity activity,
                                                                   int requestCode,
                                                                   PermissionRequester requester,
                                                                   boolean loopCheck) {
        LOG.trace("requestCode:{}", requestCode);

        // LiveData.setValue must run on the main thread, so requestPermission must be called there
        // too.
        final PermissionResource<Integer> requesting = PermissionResource.request(requestCode);
        results.setValue(requesting);
        requesters.put(requestCode, requester);

        // The callback is installed before request() because request() can call notifyResult
        // synchronously. This happens when everything is already granted, when the loop check
        // stops, or when a launch fails; without the callback in place, that result would be lost.
        requester.setResultCallback((retCode, result) -> {
            // retCode is the requester's own requestCode, not the requestCode argument above.
            // Example: a requester built with code 7 reports granted, so observers receive GRANT
            // with data 7.
            PermissionResource<Integer> simpleResult = null;
            switch (result) {
                case PermissionRequester.RESULT_GRANTED -> simpleResult = PermissionResource.granted(retCode);
                case PermissionRequester.RESULT_DENIED -> simpleResult = PermissionResource.denied(retCode);
                case PermissionRequester.RESULT_DENY_NEVER_ASK -> simpleResult = PermissionResource.deniedNeverAsk(retCode);
            }
            // An unrecognised code leaves the stream at its previous value, normally the REQUEST
            // state.
            if (simpleResult != null) {
                results.setValue(simpleResult);
            }
        });
        requester.request(activity, loopCheck);
        // Returns the shared stream, the same object that get() returns.
        return results;
    }

    public LiveData<PermissionResource<Integer>> get() {
        return results;
    }

    @MainThread
    public void reset() {
        LOG.info("");
        // Observers receive null after a reset and must handle it.
        results.setValue(null);
    }
}
