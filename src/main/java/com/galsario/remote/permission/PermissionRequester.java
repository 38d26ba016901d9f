/*
 * Contract between a permission requester and its host. The host calls request(), forwards the
 * matching onActivityResult or onRequestPermissionsResult back, and receives exactly one of three
 * result codes through ResultCallback when the requester calls notifyResult.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PermissionRequester {
    /**
     * SOURCE retention means the allowed values are checked by lint only; any int still compiles
     * and runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESULT_GRANTED, RESULT_DENIED, RESULT_DENY_NEVER_ASK})
    @interface PermissionResultCode {
    }

    int RESULT_GRANTED = 0;
    int RESULT_DENIED = 1;
    int RESULT_DENY_NEVER_ASK = 2;

    boolean hasPermission(@NonNull Context context);

    void onActivityResult(@NonNull Activity activity);

    void onRequestPermissionsResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] result);

    void setResultCallback(@Nullable ResultCallback callback);

    void notifyResult(@PermissionResultCode int result);

    void request(@NonNull Activity activity, boolean loopCheck);

    interface ResultCallback {
        /**
         * requestCode is the requester's own code, so one callback can tell several requesters
         * apart.
         */
        void onResult(int requestCode, @PermissionRequester.PermissionResultCode int result);
    }

    interface RequesterProvider {
        PermissionRequester get();
    }
}
