/*
 * Immutable holder that pairs a payload with a SUCCESS, ERROR or LOADING status and an optional
 * message. The constructor is private, so instances come only from the static factories, each of
 * which fixes the status.
 */
package com.galsario.remote.mail;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {
    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    private Resource(@NonNull Status status, @Nullable T data,@Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    /**
     * The message is always null here; use successWithMessage to attach text to a successful
     * result.
     */
    public static <T> Resource<T> success(@NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> successWithMessage(String message, @NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, message);
    }

    /**
     * Errors may still carry data, such as the last known value, and nothing checks the message
     * for null.
     */
    public static <T> Resource<T> error(String message, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, message);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Status of a resource.
     */
    public enum Status {SUCCESS,ERROR,LOADING}
}
