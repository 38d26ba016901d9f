/*
 * Abstract processing stage holding a fixed CaptureSource and a swappable AudioSink; process and
 * close forward to the subclass hooks processSamples and onClose.
 */
package com.galsario.media.audio;

public abstract class AudioStage {
    private AudioSink sink;
    private final CaptureSource config;

    public AudioStage(CaptureSource config) {
        this.config = config;
    }

    protected CaptureSource getConfig() {
        return this.config;
    }

    protected AudioSink getSink() {
        return this.sink;
    }

    public void setSink(AudioSink sink) {
        this.sink = sink;
    }

    public boolean process(int sampleRate, int sampleFormat, int frameSize, int channelCount) throws IllegalArgumentException, UnsupportedOperationException {
        return processSamples(sampleRate, sampleFormat, frameSize, channelCount);
    }

    protected abstract boolean processSamples(int sampleRate, int sampleFormat, int frameSize, int channelCount) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * onClose runs before the sink is cleared, so subclasses can still use getSink while closing;
     * afterwards it returns null until setSink is called.
     */
    public void close() {
        this.onClose();
        this.sink = null;
    }

    protected abstract void onClose();
}
