package com.galsario.remote.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Turns a server address from settings ("host[:port][/path]" or a full URI) into a URI.
 */
public final class UriUtils {
    public enum Scheme {
        WSS
    }

    private UriUtils() {
    }

    /**
     * An address without "scheme://" gets the default scheme in front; one with a scheme keeps it.
     *
     * @throws IllegalArgumentException when the text is no valid URI
     */
    public static URI buildUri(String address, Scheme defaultScheme) {
        final String text = address.contains("://")
                ? address
                : defaultScheme.name().toLowerCase(Locale.ROOT) + "://" + address;
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("invalid address: " + address, e);
        }
    }
}
