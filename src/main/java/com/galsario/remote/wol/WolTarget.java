/*
 * Wake-on-LAN destination with final fields; the constructor throws IllegalArgumentException for a
 * null or empty ip, a port of zero or below, or a null mac.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class WolTarget {
    @NonNull
    public final String ip;
    @NonNull
    public final byte[] mac;
    public final int    port;

    WolTarget(@NonNull String ip, @NonNull byte[] mac, int port) {
        if (TextUtils.isEmpty(ip)) throw new IllegalArgumentException("Target ip should not be null");
        if (port <= 0) throw new IllegalArgumentException("Target port invalid");
        if (mac == null) throw new IllegalArgumentException("Target mac address should not be null");
        this.ip = ip;
        // The mac array is stored as given, not copied.
        this.mac = mac;
        this.port = port;
    }
}
