/*
 * A final class whose only member is a private constructor.
 */
package com.galsario.video;

public final class VideoUtils {
    private VideoUtils() {
    }

}
