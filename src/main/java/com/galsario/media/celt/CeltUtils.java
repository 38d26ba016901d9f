/*
 * Uninstantiable class with no members; its private constructor prevents instances.
 */
package com.galsario.media.celt;

public final class CeltUtils {

    private CeltUtils() {}
}
