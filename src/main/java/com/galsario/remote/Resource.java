/*
 * Resource pairs a status with optional data and an optional message. It is made only through the
 * static factories, since the constructor is private. All fields are final, so a status change
 * means a new Resource. isError, isLoading and isSuccess cover three of the five statuses; INIT
 * and CANCEL need a direct comparison with status.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {
    public enum Status {
        INIT,
        SUCCESS,
        ERROR,
        CANCEL,
        LOADING
    }

    @Nullable
    public final T data;

    @NonNull
    public final Status status;

    @Nullable
    public final String message;

    private Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> init() {
        return new Resource<>(Status.INIT, null, null);
    }

    /**
     * Only successWithMessage and error set a message; the other factories leave it null, which
     * toString prints as message='null'.
     */
    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> successWithMessage(String message, @NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, message);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> cancel(@Nullable T data) {
        return new Resource<>(Status.CANCEL, data, null);
    }

    public boolean isError() {
        return Status.ERROR == status;
    }

    public boolean isLoading() {
        return Status.LOADING == status;
    }

    public boolean isSuccess() {
        return Status.SUCCESS == status;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }
}
