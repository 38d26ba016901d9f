/*
 * Holds no members and cannot be instantiated, because its only constructor is private.
 */
package com.galsario.utils.gesture;

public final class GestureUtils {
    private GestureUtils() {
    }
}
