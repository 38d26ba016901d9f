package com.galsario.media.video;

/**
 * Declares no members. Final, so it cannot be subclassed.
 */
public final class MediaUtils {
}
