/*
 * Pairs a connection Status with an optional payload, giving the connector one value type for
 * every state it reports. The constructor is private, so each instance comes from the factory for
 * its status, and only success() marks its data @NonNull. Both fields are final, so every state
 * change needs a new instance.
 */
package com.galsario.remote.session.connector.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConnectResource<T> {
    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    private ConnectResource(@NonNull Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> ConnectResource<T> success(@NonNull T data) {
        return new ConnectResource<>(Status.SUCCESS, data);
    }

    public static <T> ConnectResource<T> running(@Nullable T data) {
        return new ConnectResource<>(Status.RUNNING, data);
    }

    public static <T> ConnectResource<T> suspending(@Nullable T data) {
        return new ConnectResource<>(Status.SUSPENDING, data);
    }

    public static <T> ConnectResource<T> cancelled(@Nullable T data) {
        return new ConnectResource<>(Status.CANCELLED, data);
    }

    public static <T> ConnectResource<T> error(@Nullable T data) {
        return new ConnectResource<>(Status.ERROR, data);
    }

    public enum Status {
        RUNNING,
        SUSPENDING,
        SUCCESS,
        ERROR,
        CANCELLED
    }

    /**
     * Prints data through its own toString, or the text null when no payload was given.
     */
    @Override
    public String toString() {
        return "ConnectResource{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
