/*
 * Immutable wrapper that pairs a value with a SUCCESS, ERROR or LOADING status. The constructor is
 * private, so instances come only from the static factories. Success and loading results carry
 * error code 0 and, except successWithMessage, no message. Error results carry the caller's
 * message and code and may still hold data.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    public final int errorCode;

    private Resource(@NonNull Status status, @Nullable T data, @Nullable String message, int errorCode) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.errorCode = errorCode;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, 0);
    }

    public static <T> Resource<T> successWithMessage(String msg, @NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, msg, 0);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data, int errorCode) {
        return new Resource<>(Status.ERROR, data, msg, errorCode);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null, 0);
    }

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
