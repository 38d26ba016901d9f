/*
 * Holds one polling interval as a primitive int, so a missing JSON key leaves it at 0 rather than
 * null.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PollingIntervals implements Cloneable {

    /**
     * Polling interval for the service desk
     */
    @SerializedName("service_desk")
    public int serviceDesk;

    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PollingIntervals)) return false;
        PollingIntervals another = (PollingIntervals) obj;
        // Equality and hash both rest on serviceDesk alone; a value of 30 gives hash 30.
        return serviceDesk == another.serviceDesk;
    }

    @Override
    public int hashCode() {
        return serviceDesk;
    }
}
