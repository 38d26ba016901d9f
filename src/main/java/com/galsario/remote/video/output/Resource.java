/*
 * Holds one player state for observers: the factories give INIT, STARTED and STOPPED instances,
 * and since the constructor is private and each factory passes null, data is always null for every
 * instance made here.
 */
package com.galsario.remote.video.output;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {
    public enum Status {
        INIT,  // initialized status
        STARTED,
        STOPPED,
    }
    /**
     * Never null; toString prints it together with data.
     */
    public final @NonNull Status status;
    public final @Nullable T data;
    public static <T> Resource<T> initial() {
        return new Resource<>(Status.INIT, null );
    }

    public static <T> Resource<T> started() {
        return new Resource<>(Status.STARTED, null);
    }
    public static <T> Resource<T> stopped() {
        return new Resource<>(Status.STOPPED, null);
    }

    private Resource(@NonNull Status status, @Nullable T data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
