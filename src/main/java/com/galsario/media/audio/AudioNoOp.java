/*
 * Offers a static method that does nothing and returns at once.
 */
package com.galsario.media.audio;

public final class AudioNoOp {
    public static void noOp() {}
}
