package com.galsario.remote.utils;

import java.net.InetAddress;

/**
 * Turns a host name or address text into the address text the engine takes.
 */
public final class HostAddressUtils {
    private HostAddressUtils() {
    }

    /**
     * @return the IP address of the host, or null when it does not resolve
     */
    public static String resolve(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the IP address of the host, or the host as given when it does not resolve
     */
    public static String normalize(String host) {
        String address = resolve(host);
        return address != null ? address : host;
    }
}
