/*
 * Immutable status-plus-payload value, built only through the four static factories because the
 * constructor is private. The view model stores the request code as data, so an observer learns
 * both which request it is and where it stands. Equality and hashing cover both status and data
 * through the ObjectsExt helpers.
 */
package com.galsario.remote.permission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

public class PermissionResource<T> {
    @NonNull
    public final PermissionStatus status;
    @Nullable
    public final T data;

    private PermissionResource(@NonNull PermissionStatus status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> PermissionResource<T> denied(@NonNull T data) {
        return new PermissionResource<>(PermissionStatus.DENY, data);
    }

    /**
     * The only factory whose data is annotated nullable; the other three expect a non-null
     * payload.
     */
    public static <T> PermissionResource<T> deniedNeverAsk(@Nullable T data) {
        return new PermissionResource<>(PermissionStatus.DENY_NEVER_ASK, data);
    }

    public static <T> PermissionResource<T> granted(@NonNull T data) {
        return new PermissionResource<>(PermissionStatus.GRANT, data);
    }

    public static <T> PermissionResource<T> request(@NonNull T data) {
        return new PermissionResource<>(PermissionStatus.REQUEST, data);
    }

    public enum PermissionStatus {
        /**
         * Marks a request that has started and has no outcome yet.
         */
        REQUEST,
        GRANT,
        DENY,
        DENY_NEVER_ASK
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so two values are equal only when both status and data match.
        if (o == null || getClass() != o.getClass()) return false;
        PermissionResource<?> that = (PermissionResource<?>) o;
        return status == that.status &&
                ObjectsExt.nullSafeEquals(data, that.data);
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(
                status,
                data
        );
    }

    @Override
    public String toString() {
        // The label reads "Resource", not the class name, which matters when searching logs.
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
