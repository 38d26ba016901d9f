/*
 * Pairs a status with a non-null payload. Instances come only from the three factories, one per
 * Status value, and both fields are final.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;

public class Resource<T> {
    public enum Status {
        SUCCESS,
        ERROR,
        RUNNING
    }

    @NonNull
    public final Status status;
    @NonNull
    public final T data;
    private Resource(@NonNull Status status, @NonNull T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> error( @NonNull T data) {
        return new Resource<>(Status.ERROR, data);
    }

    public static <T> Resource<T> running( @NonNull T data) {
        return new Resource<>(Status.RUNNING, data);
    }

    public static <T> Resource<T> success( @NonNull T data) {
        return new Resource<>(Status.SUCCESS, data);
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
