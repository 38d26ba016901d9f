/*
 * Keeps the auto-redirect USB devices of one user and uuid in its own list, which is final and
 * never null.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

import com.galsario.remote.usb.AutoRedirectDevice;

import java.util.ArrayList;
import java.util.List;

public class UsbRecord implements DbRecord{
    @NonNull
    public final String userId;

    @NonNull
    public final String uuid;

    @NonNull
    public final List<AutoRedirectDevice> usbList = new ArrayList<>();

    public UsbRecord(@NonNull String userId, @NonNull String uuid, List<AutoRedirectDevice> usbList) {
        this.userId = userId;
        this.uuid = uuid;
        // Copies the elements instead of keeping the caller's list, so later changes to that list
        // do not reach this record; a null list leaves it empty.
        if (usbList != null) this.usbList.addAll(usbList);
    }

    public UsbRecord setUsbList(List<AutoRedirectDevice> usbList) {
        this.usbList.clear();
        if (usbList != null) this.usbList.addAll(usbList);
        return this;
    }

    @Override
    public String toString() {
        return "UsbRecord{" +
                "userId='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", usbList='" + usbList + '\'' +
                '}';
    }
}
