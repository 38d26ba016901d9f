/*
 * Creates an AudioSink for a given player-type code.
 */
package com.galsario.remote.audio;

import annotations.MethodAnnotation;

public interface AudioSinkFactory {

    @MethodAnnotation
    AudioSink create(int playerType);
}
