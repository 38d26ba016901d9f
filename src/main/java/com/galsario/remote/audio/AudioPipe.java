/*
 * An AudioClient that can also have media-layer sinks attached to it and detached from it.
 */
package com.galsario.remote.audio;

import annotations.FieldAnnotation;


public interface AudioPipe extends AudioClient {

    void attach(@FieldAnnotation com.galsario.media.audio.AudioSink sink);

    void detach(@FieldAnnotation com.galsario.media.audio.AudioSink sink);

}
