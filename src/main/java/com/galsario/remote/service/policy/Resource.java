/*
 * Wraps a result with a status, optional data, optional message and an int code. It can only be
 * built through the static factories, because the constructor is private. Success and loading
 * results carry code 0 and, apart from successWithMessage, no message. Error and fatal results
 * carry the caller's message and code.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {
    public enum Status {SUCCESS, ERROR, FATAL, LOADING}

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    public final int code;

    private Resource(@NonNull Status status, @Nullable T data, @Nullable String message, int code) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.code = code;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, 0);
    }

    public static <T> Resource<T> successWithMessage(String message, @NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, message, 0);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data, int code) {
        return new Resource<>(Status.ERROR, data, msg, code);
    }

    public static <T> Resource<T> fatal(String msg, @Nullable T data, int code) {
        return new Resource<>(Status.FATAL, data, msg, code);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null, 0);
    }

    /**
     * The status checks compare by identity, which is exact for enum constants.
     */
    public boolean isFatal() {
        return Status.FATAL == status;
    }

    public boolean isError() {
        return Status.ERROR == status;
    }

    public boolean isSuccess() {
        return Status.SUCCESS == status;
    }
}
