/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.media.video;

public final class VideoUtils {
}
