/*
 * A pass-through sink usable as an AudioClient. setOutput is final and only replaces the
 * forwarding target; open and close do nothing, getExecutor returns null, and getSink returns the
 * object itself.
 */
package com.galsario.remote.audio;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;

public class AudioSinkBase extends AudioSink2.DelegateSink implements AudioClient {
    public AudioSinkBase(@Nullable AudioSink2 sink) {
        super(sink);
    }

    @Override
    public final void setOutput(@Nullable AudioSink2 sink) {
        setSink(sink);
    }

    @Override
    public void close() {

    }

    @Override
    public void open() {

    }

    @Override
    public ExecutorService getExecutor() {
        return null;
    }

    @Override
    public AudioSink2 getSink() {
        return this;
    }
}
