/*
 * Gates an AudioSink behind open, closed and muted states. Packets reach a subclass only while it
 * is open and unmuted, and an open waits until a format has arrived. Every state change is
 * synchronized on the instance, and the subclass hooks onOpen, onClose, onWrite and onMute run
 * under that lock.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAudioOutput implements AudioSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private AudioFormat2 format;

    /**
     * Set when open is called before any format; onFormat then performs the open and clears it.
     */
    private boolean pendingOpen = false;

    private boolean opened = false;

    private boolean muted = false;

    public synchronized AbstractAudioOutput close() {
        return close(true);
    }

    public synchronized AbstractAudioOutput close(boolean waitClose) {
        LOG.debug("waitClose:{}", waitClose);
        if (!opened) {
            LOG.warn("Already closed");
            return this;
        }

        // onClose runs only when open, and opened is cleared after it returns, so a second close
        // just logs.
        onClose(waitClose);

        opened = false;
        return this;
    }

    protected abstract void onClose(boolean wait);

    protected void onPositionUpdate(long position) {
    }

    protected void onVolumeChange(int dbLeft, int dbRight) {
    }

    @Override
    public synchronized void onFormat(int sampleRate, int sampleBit, int frameSize, int numChan) {
        LOG.debug("sampleRate:{} sampleBits:{} frameSize:{} numChannels:{}", sampleRate, sampleBit, frameSize, numChan);
        // A later format replaces the stored one but does not reopen an output that is already
        // open.
        format = new AudioFormat2(sampleRate, sampleBit, frameSize, numChan);
        if (pendingOpen) {
            open();
            pendingOpen = false;
        }
    }

    @Override
    public synchronized void onBuffer(@NonNull PacketInfo info, @NonNull ByteBuffer buf) {
        if (!opened) {
            LOG.error("Player is not opened!!!");
            return;
        }

        // Muted packets are dropped without any log, unlike packets that arrive while closed.
        if (muted) {
            return;
        }

        onWrite(info, buf);
    }

    protected abstract void onWrite(PacketInfo info, ByteBuffer buf);

    public boolean isOpen() {
        return opened;
    }

    public synchronized void updatePosition(long timestamp) {
        if (!opened) {
            LOG.error("Player is not opened!!!");
            return;
        }

        onPositionUpdate(timestamp);
    }

    public synchronized AbstractAudioOutput open() {
        LOG.trace("");
        if (opened) {
            LOG.warn("Already opened");
            return this;
        }

        // Without a format the open is deferred until onFormat.
        if (format == null) {
            pendingOpen = true;
            LOG.info("Audio format is not set, pending open player");
            return this;
        }

        // opened is set only after onOpen returns, so an onOpen that throws leaves the output
        // closed.
        onOpen(format.sampleRate, format.sampleBits, format.frameSize, format.channels);

        opened = true;
        return this;
    }

    protected abstract void onOpen(int sampleRate, int sampleBit, int frameSize, int numChan);

    public synchronized AbstractAudioOutput setMuted(boolean muting) {
        // Muting both stops onBuffer forwarding and tells the subclass through onMute.
        muted = muting;
        onMute(muting);
        return this;
    }

    protected abstract void onMute(boolean m);

    public synchronized AbstractAudioOutput setVolume(int dbLeft, int dbRight) {
        onVolumeChange(dbLeft, dbRight);
        return this;
    }

    /**
     * Plain int codes; the two source-retention annotations declared inside carry no listed
     * values.
     */
    public interface AudioOutputConstants {
        int FORMAT_A = 0;

        int FORMAT_B = 1;

        int FORMAT_C = 2;

        int FORMAT_D = 3;

        int FORMAT_E = 4;

        int CHANNEL_A = 0;

        int CHANNEL_B = 1;

        int CHANNEL_C = 2;

        int CHANNEL_D = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface SampleFormatDef {
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface ChannelModeDef {
        }
    }
}
