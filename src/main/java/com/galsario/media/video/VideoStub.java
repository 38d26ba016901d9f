/*
 * An empty final class with no fields, methods or behavior.
 */
package com.galsario.media.video;

public final class VideoStub {
}
