/*
 * Empty final class; nothing is declared in its body.
 */
package com.galsario.media.audio;

public final class AudioReserved4 {
}
