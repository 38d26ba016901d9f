package com.galsario.remote.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.UrlUtils;

import java.net.URL;

/**
 * Builds short hex identifiers for a host, optionally combined with a URL's host:port.
 */
public class HostHashUtils {
    /**
     * Hash the host, optionally together with the host:port of a URL, as a hex string.
     *
     * @param isHostPort Use Hash(host + host:port of portString) or host only
     * @param portString URL string whose host and port are hashed;
     *                   the default port is used when the URL has none
     * @return Hash code in hex
     */
    public static String hashHostPort(boolean isHostPort, @NonNull String host, @Nullable String portString) {
        if (isHostPort) {
            // The hash covers host plus the "host:port" text derived from portString, so the same
            // host with a different URL gives a different value.
            return Integer.toHexString(ObjectsExt.deepHashCodeOf(host, toHostPort(portString)));
        } else {
            return Integer.toHexString(ObjectsExt.deepHashCodeOf(host));
        }
    }

    private static String toHostPort(String port) {

        URL url = UrlUtils.toUrl(port);
        int portNumber = (url.getPort() == -1) ?
                url.getDefaultPort() :
                url.getPort();

        return url.getHost() + ":" + portNumber;
    }
}
