/*
 * Audio output that hands PCM to a native playback library through an opaque long handle. onOpen
 * creates the handle, applies any buffered options and opens the player with the stream format.
 * onWrite and onPositionUpdate feed data and clock time to the handle. onClose releases it and
 * resets the handle to 0. Volume options are only buffered, so they reach native code at the next
 * onOpen.
 */
package com.galsario.media.audio;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerImplSLES extends AbstractAudioOutput {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    static {
        // A load failure is only logged; any later native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("media-sles-jni");
        } catch (UnsatisfiedLinkError ignored) {
            logger.error("Failed to load library.\n", ignored);
        }
    }

    /**
     * 0 means no native player exists, so a second onClose does nothing.
     */
    private long nativeHandle;
    private final SparseIntArray options = new SparseIntArray();

    /* native functions */
    private native long    nativeCreate();
    private native void    nativeOpen(long handle, int sampleRate, int sampleDepth, int channelCount);
    private native void    nativeProcessArray(long handle, byte[] array, int offset, int size, long timestamp);
    private native void    nativeProcessBuffer(long handle, ByteBuffer buffer, int offset, int size, long timestamp);
    private native void    nativeRelease(long handle, boolean waitEmpty);
    private native void    nativeSetOption(long handle, int option, int value);
    private native void    nativeSyncClock(long handle, long clockUs);

    @Override
    protected void onClose(boolean waitEmpty) {
        logger.trace("waitClose:{}", waitEmpty);

        if (nativeHandle != 0L) {
            nativeRelease(nativeHandle, waitEmpty);
            nativeHandle = 0L;
        }
    }

    @Override
    protected void onWrite(@NonNull PacketInfo desc, @NonNull ByteBuffer buffer) {
        // Packets of size 0 or less are dropped before they reach native code.
        if (desc.size <= 0) {
            logger.warn("exit for buffer invalid");
            return;
        }

        // Direct buffers are passed as they are. Heap buffers pass their whole backing array, so
        // offset indexes that array: for ByteBuffer.wrap(output, 4096, 4096), the array is all of
        // output and offset 4096 starts the packet.
        if (buffer.isDirect()) {
            nativeProcessBuffer(nativeHandle, buffer, desc.offset, desc.size, desc.timestamp);
        } else {
            nativeProcessArray(nativeHandle, buffer.array(), desc.offset, desc.size, desc.timestamp);
        }
    }

    @Override
    protected void onPositionUpdate(long clockInUS) {
        nativeSyncClock(nativeHandle, clockInUS);
    }

    @Override
    protected void onOpen(int sampleRate, int sampleDepth, int samplePerFrame, int channelCount) {
        nativeHandle = nativeCreate();

        // Buffered options are applied before nativeOpen, so the player opens with them.
        for (int i = 0; i < options.size(); i++) {
            int key = options.keyAt(i);
            int value = options.get(key);
            nativeSetOption(nativeHandle, key, value);
        }

        nativeOpen(nativeHandle, sampleRate, sampleDepth, channelCount);
    }

    @Override
    protected void onMute(boolean on) {
        logger.trace("");
    }

    @Override
    protected void onVolumeChange(int option, int value) {
        logger.trace("option:{}:{}", option, value);

        // Stored only, with a repeated option id keeping its latest value; it takes effect at the
        // next onOpen.
        options.put(option, value);
    }
}
