/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.media.audio;

public final class AudioStubA {
}
