package com.galsario.remote.audio;

import annotations.FieldAnnotation;

import com.galsario.media.audio.AudioDataSink;

/**
 * Sinks attach to receive audio and detach to stop receiving it.
 */
public interface AudioPipe extends AudioClient {

    void attach(@FieldAnnotation AudioDataSink sink);

    void detach(@FieldAnnotation AudioDataSink sink);

}
