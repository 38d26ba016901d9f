/*
 * Identifies a USB device for auto-redirect by vendor id, product id and serial id. It converts to
 * and from a compact string: 0x and four hex digits for vid, then 0x and four for pid, then the
 * serial unchanged. Equality, hashing and matching against a live UsbDeviceItem all treat a null
 * serial as empty. A parsed value and one built from a device without a serial therefore compare
 * equal.
 */
package com.galsario.remote.usb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.usb.UsbDeviceItem;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoRedirectDevice {
    private static final Logger log = LoggerFactory.getLogger("ST-USB");
    /**
     * The serial group is .* so it may be empty, and matches() requires the whole string to fit,
     * so any text before the first 0x makes parsing fail.
     */
    private static final String SERIALIZED_PATTERN = "0x([0-9A-Fa-f]{4})0x([0-9A-Fa-f]{4})(.*)$";

    public final int vid;
    public final int pid;
    public final String serialId;

    public AutoRedirectDevice(int vid, int pid, String serialId) {
        this.vid = vid;
        this.pid = pid;
        this.serialId = serialId;
    }

    /**
     * Returns null for null, empty or non-matching input. A missing serial comes back as "" rather
     * than null, which equals and matches treat as the same.
     */
    public static AutoRedirectDevice parse(String serialized) {
        if (serialized == null || serialized.isEmpty()) {
            return null;
        }
        Pattern pattern = Pattern.compile(SERIALIZED_PATTERN);
        Matcher matcher = pattern.matcher(serialized);
        // For "0x1A2B0x3C4DABC" the groups give vid 6699, pid 15437 and serial "ABC";
        // "0x1A2B0x3C4D" gives serial "".
        if (matcher.matches()) {
            int vid = Integer.parseInt(matcher.group(1), 16);
            int pid = Integer.parseInt(matcher.group(2), 16);
            String serialId = matcher.group(3);
            return new AutoRedirectDevice(vid, pid, serialId);
        } else {
            log.warn("Invalid AutoRedirectDevice serialized str:{}", serialized);
            return null;
        }
    }

    @Nullable
    public static String serializeDevice(@Nullable final UsbDeviceItem device) {
        if (device == null) {
            return null;
        }
        final StringBuffer buffer = new StringBuffer();
        final int vid = device.getVendorId();
        final int pid = device.getProductId();
        final String serialId = device.getSerialId();

        // Uses the same format as toSerializedString, so a stored string can be compared with a
        // device's own serialization.
        return buffer.append(String.format("0x%04X0x%04X%s", vid, pid, serialId == null ? "" : serialId))
                .toString();
    }

    @Nullable
    public String serialize() {
        return toSerializedString();
    }

    /**
     * All three fields must agree. A null serial id and an empty one are treated as the same.
     */
    public boolean matches(@Nullable final UsbDeviceItem device) {
        if (device == null) {
            return false;
        }
        return vid == device.getVendorId() && pid == device.getProductId() &&
                Objects.equals(Objects.toString(serialId, ""), Objects.toString(device.getSerialId(), ""));
    }

    /**
     * @return serialized string in the format of VID(0x0000)+PID(0x0000)+SerialId
     */
    @NonNull
    public String toSerializedString() {
        return new StringBuffer().append(String.format("0x%04X0x%04X%s", vid, pid, serialId == null ? "" : serialId))
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AutoRedirectDevice that = (AutoRedirectDevice) o;
        return vid == that.vid &&
                pid == that.pid &&
                Objects.equals(Objects.toString(serialId, ""), Objects.toString(that.serialId, ""));
    }

    @Override
    public int hashCode() {
        // Hashes the normalized serial so that objects equal under equals always share a hash
        // code.
        return Objects.hash(vid, pid, Objects.toString(serialId, ""));
    }

    @NonNull
    @Override
    public String toString() {
        return "AutoRedirectDevice{" +
                "vid=" + String.format("0x%04X", vid) +
                ", pid=" + String.format("0x%04X", pid) +
                ", serialId='" + serialId + '\'' +
                '}';
    }

    /**
     * Copies the device's fields unchanged; a null serial stays null here and is normalized only
     * when compared or serialized.
     */
    public AutoRedirectDevice(@NonNull UsbDeviceItem device) {
        this(device.getVendorId(), device.getProductId(), device.getSerialId());
    }
}
