package com.galsario.remote.permission;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The Android permissions one prompt asks for, with the request code the answer comes back under.
 * Serializable so it can travel in the PermissionRequestActivity intent.
 */
public class PermissionRequest implements Serializable {
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequest(@NonNull String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "PermissionRequest{" + Arrays.toString(permissions) + ", requestCode=" + requestCode + '}';
    }
}
