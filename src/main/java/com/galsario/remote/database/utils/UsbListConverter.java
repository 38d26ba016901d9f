/*
 * Converts a UsbRecord to and from a UsbEntity. The record holds AutoRedirectDevice objects, and
 * the row holds each device's serialized string.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.UsbRecord;
import com.galsario.remote.database.room.UsbEntity;
import com.galsario.remote.usb.AutoRedirectDevice;

import java.util.ArrayList;
import java.util.List;

public class UsbListConverter implements RoomConverter<UsbRecord, UsbEntity> {
    @Override
    public UsbRecord fromRoom(@Nullable UsbEntity room) {
        if (room == null) return null;

        // Stays null when the stored list is null or empty, so the record gets null instead of an
        // empty list.
        List<AutoRedirectDevice> usbList = null;

        if (room.usbList != null && !room.usbList.isEmpty()) {
            AutoRedirectDevice device;

            usbList = new ArrayList<>();

            for (String device1 : room.usbList) {
                // Entries that parse to null are dropped. The returned list can therefore be
                // shorter than the stored one, or empty if none parse.
                device = AutoRedirectDevice.parse(device1);

                if (device != null) {
                    usbList.add(device);
                }
            }
        }

        return new UsbRecord(room.userId, room.uuid, usbList);
    }

    @Override
    public UsbEntity toRoom(@Nullable UsbRecord bean) {
        if (bean == null) return null;

        // An empty device list is stored as an empty list, which fromRoom reads back as null
        // rather than empty.
        List<String> usbList = new ArrayList<>();
        for (AutoRedirectDevice device : bean.usbList) {
            usbList.add(device.toSerializedString());
        }

        return new UsbEntity(bean.userId, bean.uuid, usbList);
    }
}
