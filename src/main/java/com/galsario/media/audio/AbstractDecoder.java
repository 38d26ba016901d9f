package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link AbstractDecoder} is a {@link AudioSink.ForwardingSink} for the abstract decoder that will decode specified
 * input codec type to interleaved pcm. Output will pass into downstream sink.<br>
 * Must call {@link #open()} to start the decode and {@link #close()} to stop the decode.<br>
 * {@link #open()} may pending after {@link #AbstractDecoder(AudioSink)} and will do the open immediately after sees
 * correct {@link #onFormat(int, int, int, int)} format info.
 *
 * @see AudioSink.ForwardingSink
 */
public abstract class AbstractDecoder extends AudioSink.ForwardingSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private AudioFormat2 format;
    /**
     * Set when open() runs before any format is known. The next onFormat then completes the open.
     */
    private boolean pendingOpen = false;

    protected abstract void openDecoder(int sampleRate, int sampleBits, int frameSize, int numChannels);

    protected abstract void closeDecoder();

    protected abstract void decodeBuffer(PacketInfo packetInfo, ByteBuffer data);

    private boolean opened = false;

    /**
     * @param audioSink The next sink of this node
     */
    public AbstractDecoder(AudioSink audioSink) {
        super(audioSink);
    }

    /**
     * Subclasses deliver decoded PCM to this downstream sink.
     */
    protected AudioSink getSink() {
        return sink;
    }

    /**
     * @return true of false for valid open states
     */
    public boolean isOpen() {
        return opened;
    }

    /**
     * @return this decoder
     */
    public synchronized AbstractDecoder open() {
        LOG.trace("");
        if (opened) {
            LOG.warn("Already opened");
            return this;
        }

        if (format == null) {
            pendingOpen = true;
            LOG.info("Audio format is not set, pending open decoder");
            return this;
        }

        openDecoder(format.sampleRate, format.sampleBits, format.frameSize, format.channels);
        opened = true;
        return this;
    }

    /**
     * @return this decoder
     */
    public synchronized AbstractDecoder close() {
        LOG.trace("");
        // Closing before open() does not cancel a pending open, so the next onFormat still opens
        // the decoder.
        if (!opened) {
            LOG.warn("Already closed");
            return this;
        }
        closeDecoder();
        opened = false;
        return this;
    }

    @Override
    public void onFormat(int sampleRate, int sampleBits, int frameSize, int numChannels) {
        super.onFormat(sampleRate, sampleBits, frameSize, numChannels);
        LOG.debug("sampleRate:{} sampleBits:{} frameSize:{} numChannels:{}", sampleRate, sampleBits, frameSize, numChannels);

        synchronized (this) {
            this.format = new AudioFormat2(sampleRate, sampleBits, frameSize, numChannels);
            // A later format does not reopen a decoder that is already open, because open() returns
            // early. Call close() and then open() to apply it.
            if (pendingOpen) {
                open();
                pendingOpen = false;
            }
        }
    }

    @Override
    public synchronized void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        // Buffers that arrive before open or after close are dropped, not queued.
        if (!opened) {
            LOG.error("Decoder is not opened!!!");
            return;
        }
        decodeBuffer(packetInfo, byteBuffer);
    }
}
