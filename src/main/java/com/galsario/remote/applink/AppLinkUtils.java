/*
 * Holds no members; its private constructor blocks creating instances.
 */
package com.galsario.remote.applink;

public final class AppLinkUtils {

    private AppLinkUtils() {
    }
}
