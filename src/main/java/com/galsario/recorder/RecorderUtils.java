/*
 * Has no members, and the private constructor prevents creating instances.
 */
package com.galsario.recorder;

public final class RecorderUtils {
    private RecorderUtils() {
    }
}
