/*
 * Encodes packets through the native media-celt-jni library behind an opaque handle: onOpen
 * creates the handle, onEncode hands each packet's bytes to native code and passes any result on
 * to the sink, and onClose releases it. onEncode depends on onOpen having run first.
 */
package com.galsario.media.celt;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AudioSink;
import com.galsario.media.audio.AudioCodec;
import com.galsario.media.audio.PacketInfo;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncoderImplCelt extends AudioCodec {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    static {
        // Load failure is only logged; the class still initializes, but native calls then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("media-celt-jni");
        } catch (UnsatisfiedLinkError ex) {
            logger.error("Failed to load library.\n", ex);
        }
    }

    /**
     * Zero means no native encoder; onClose resets it so a second close does nothing.
     */
    private long nativeHandle;

    public EncoderImplCelt(AudioSink sink) {
        super(sink);
        logger.trace("");
    }

    @Override
    protected void onEncode(@NonNull PacketInfo info, @NonNull ByteBuffer buffer) {
        final AudioSink sink = getSink();
        ByteBuffer outBuffer = null;
        if (info.flags == -2) {
            // buffers flagged -2 are passed to the sink unchanged
            if (sink != null) {
                sink.onBuffer(info, buffer);
            }
        } else {
            // Direct buffers are passed straight through; heap buffers hand over their backing
            // array with the same offset and size.
            if (buffer.isDirect()) {
                outBuffer = nativeProcess(nativeHandle, buffer, info.offset, info.size);
            } else {
                outBuffer = nativeProcessArray(nativeHandle, buffer.array(), info.offset, info.size);
            }
            // A null result or missing sink forwards nothing; otherwise the output gets a
            // PacketInfo of two zeros, its remaining byte count and the input timestamp.
            if(outBuffer != null && sink != null) {
                final PacketInfo pts = new PacketInfo(0, 0, outBuffer.remaining(), info.timestamp);
                sink.onBuffer(pts, outBuffer);
            }
        }
    }

    @Override
    protected void onOpen(int sampleRate, int sampleFormat, int frameSize, int outputChannels) {
        logger.info("+");
        nativeHandle = nativeCreate(sampleRate, sampleFormat, frameSize, outputChannels);
        logger.info("-");
    }

    @Override
    protected void onClose() {
        logger.info("+");
        if(nativeHandle != 0) {
            nativeRelease(nativeHandle);
            nativeHandle = 0;
        }
        logger.info("-");
    }

    private native long nativeCreate(int sampleRate, int sampleFormat, int frameSize, int outputChannels);
    private native void nativeRelease(long handle);
    private native ByteBuffer nativeProcess(long handle, ByteBuffer input, int offset, int size);
    private native ByteBuffer nativeProcessArray(long handle, byte[] input, int offset, int size);
}
