/*
 * Gates a sink chain on an open or closed state. onFormat forwards the format, stores it and runs
 * any open that was requested before a format existed. onBuffer passes packets to onEncode only
 * while open, and open and close call the onOpen and onClose hooks once per state change. All
 * state changes share this object's monitor.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the encoders. It tracks open state, defers open until a format arrives, and drops
 * packets while closed. Subclasses supply the three encoder hooks.
 */
public abstract class AudioCodec extends AudioSink.ForwardingSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    public static int DEFAULT_TYPE  = 0;
    public static int DEFAULT_FLAGS = 4;

    private AudioSink.AudioFormat2 audioFormat;

    // status of the encoder
    private boolean pendingOpen = false;
    private boolean opened = false;

    public AudioCodec(AudioSink sink) {
        super(sink);
    }

    protected AudioSink getSink() {
        return this.sink;
    }

    public boolean isOpened() {
        return opened;
    }

    /*
     * AudioSink IMPL
     */
    @Override
    public void onFormat(int sampleRate, int numBytes, int bufferFrames, int numChannels) {
        // Forwarded before the lock is taken, so the next sink sees the format even if the open
        // below throws.
        super.onFormat(sampleRate, numBytes, bufferFrames, numChannels);

        LOG.debug("sampleRate:{} sampleBits:{} frameSize:{} numChannels:{}", sampleRate, numBytes, bufferFrames, numChannels);
        synchronized (this) {
            // A new format replaces the stored one but does not reopen an already open codec; it
            // takes effect at the next open.
            this.audioFormat = new AudioSink.AudioFormat2(sampleRate, numBytes, bufferFrames, numChannels);

            if (pendingOpen) {
                // open() re-enters this object's monitor, which Java allows, and now finds a
                // format.
                open();

                pendingOpen = false;
            }
        }
    }

    @Override
    public synchronized void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        // Packets arriving while closed are dropped, with one error logged for each.
        if (!opened) {
            LOG.error("Encoder is not opened!!!");
            return;
        }

        onEncode(packetInfo, byteBuffer);
    }

    /*
     * PUBLIC
     */
    public synchronized AudioCodec close() {
        LOG.trace("");
        if (opened) {
            onClose();

            opened = false;
        } else {
            LOG.warn("Already closed");
        }
        return this;
    }

    public synchronized AudioCodec open() {
        LOG.trace("");
        if (opened) {
            LOG.warn("Already opened");
        } else if (null == this.audioFormat) {
            // Cleared only in onFormat. A close() in between does not cancel it.
            pendingOpen = true; // wait to be done in onFormat
            LOG.info("Audio format is not set, pending open encoder");
        } else {
            final AudioSink.AudioFormat2 audioFormat = this.audioFormat;
            // opened is set only after onOpen returns, so an onOpen that throws leaves the codec
            // closed.
            onOpen(audioFormat.sampleRate, audioFormat.sampleBits, audioFormat.frameSize, audioFormat.channels);

            opened = true;
        }

        return this;
    }

    /*
     * pure virtual
     */
    protected abstract void onClose();

    protected abstract void onEncode(PacketInfo packetInfo, ByteBuffer buffer);

    protected abstract void onOpen(int sampleRate, int sampleSize, int bufferFrameSize, int numChannels);
}
