/*
 * Uninstantiable class with no members; its private constructor prevents instances.
 */
package com.galsario.media.opus;

public final class OpusUtils {

    private OpusUtils() {}
}
