/*
 * Abstract base that ties an AudioClient to a forwarding sink. Format and data calls pass through
 * DelegateSink to the wrapped sink. getExecutor comes from the client, and getSink returns this
 * object itself, so callers receive the sink chain's head.
 */
package com.galsario.remote.audio;

import androidx.annotation.Nullable;

import annotations.FieldAnnotation;


import java.util.concurrent.ExecutorService;

public abstract class AudioClientSink extends AudioSink2.DelegateSink implements AudioPipe, com.galsario.media.audio.AudioSink {
    private final AudioClient audioClient;

    public AudioClientSink(@FieldAnnotation AudioClient audioClient, @Nullable AudioSink2 sink) {
        super(sink);
        this.audioClient = audioClient;
    }

    public AudioClient getClient() {
        return audioClient;
    }

    @Override
    public void setOutput(@Nullable AudioSink2 sink) {
    }

    @Override
    public ExecutorService getExecutor() {
        return audioClient.getExecutor();
    }

    @Override
    public AudioSink2 getSink() {
        return this;
    }
}
