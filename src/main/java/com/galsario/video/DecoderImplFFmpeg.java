/*
 * Decodes video through a native library in one of two ways, chosen by the base class's
 * low-latency setting. Without low latency, open starts a worker that pulls formats and input
 * buffers through the base class, opens the native decoder per format, runs each buffer through
 * nativeProcess and publishes results, and close stops that worker. With low latency no worker
 * runs: frames are pushed in through the FrameListener callbacks, where onFormatChanged opens or
 * reopens the native decoder and onFrame processes against the last accepted format. The native
 * instance is created in the constructor and freed by prepare.
 */
package com.galsario.video;

import android.annotation.SuppressLint;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderImplFFmpeg extends Decoder implements FrameListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Video");

    static {
        try {
            System.loadLibrary("video-jni");
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            LOG.error("DecoderImplFFmpeg, Failed to load native libvideo library\n", e);
        }
    }

    /**
     * Zero once prepare has released the native instance.
     */
    private long nativeHandle;
    private Thread workerThread;
    /**
     * Tells close and onFormatChanged whether a native session must be closed before going on.
     */
    private boolean opened;
    /**
     * 0 means unset; open may replace it, and the value then persists across later opens.
     */
    private int bufferMode = 0;

    public DecoderImplFFmpeg() {
        super();
        LOG.trace("");
        nativeHandle = nativeCreate();
    }

    @Override
    public synchronized DecoderImplFFmpeg close() {
        super.close();

        LOG.trace("+");
        if (!getLowLatency()) {
            try {
                if (workerThread != null) {
                    // The worker calls nativeClose itself when its inner loop ends, so this branch
                    // only stops the thread and waits for it.
                    workerThread.interrupt();
                    workerThread.join();
                    workerThread = null;
                }
                opened = false;
            } catch (InterruptedException e) {
                LOG.warn("Failed to join worker", e);
                // When the wait is interrupted, the worker is interrupted again and dropped
                // without being joined, and the caller's interrupt flag is restored.
                workerThread.interrupt();
                workerThread = null;
                Thread.currentThread().interrupt();
            }
        } else {
            if (opened) {
                nativeClose(nativeHandle);
            }
            opened = false;
        }
        // Cleared in both modes, so onFrame drops frames until a new format is accepted.
        currentFormat = null;
        LOG.trace("-");
        return this;
    }

    /**
     * Sets the buffering count passed to the native decoder.
     * When left at 0, buffer mode uses 4.
     */
    public DecoderImplFFmpeg setBufferCount(int bufferingCount) {
        this.bufferMode = bufferingCount;
        return this;
    }

    @Override
    public synchronized DecoderImplFFmpeg open(Mode mode) {
        super.open(mode);
        LOG.trace("mode:{}", mode);

        // E.g. open(BUFFER) with no earlier setBufferCount passes 4 to nativeOpen; other modes
        // keep whatever value is set.
        if (bufferMode == 0 && Mode.BUFFER == mode) {
            bufferMode = 4;
        }

        // In low-latency mode opened stays false here; the first onFormatChanged opens the native
        // decoder.
        if (!getLowLatency()) {
            if (workerThread == null) {
                workerThread = new Thread(pollRunnable);
                workerThread.setName("Codec");
                workerThread.start();
            }
            opened = true;
        }
        return this;
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.info("+ start polling raw data for FFmpeg");

            while (!Thread.currentThread().isInterrupted()) {
                final VideoFormat format = queryFormat();
                if (format == null) {
                    LOG.warn("exit for format invalid");
                    break;
                }

                LOG.debug("DecoderImplFFmpeg, width:{} height:{} rotate:{}", format.width, format.height, format.rotate);
                // nativeOpen returns the byte size each input buffer needs, and the mode is passed
                // as its enum ordinal, so reordering Mode changes what the native side receives.
                int capacity = nativeOpen(nativeHandle, format.width, format.height, getMode().ordinal(), bufferMode, format.codec);
                if (capacity <= 0) {
                    LOG.warn("exit for decoder open failed, invalid capacity:{}", capacity);
                    notifyError(2, 1, null);
                    break;
                }
                // A new direct buffer is allocated for each format, sized by the native decoder.
                ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
                while (!Thread.currentThread().isInterrupted()) {
                    VideoBufferInfo info = decodeBuffer(buffer);
                    if (info == null || (info.flags & BUFFER_FLAG_END_OF_STREAM) > 0) {
                        LOG.warn("exit for buffer invalid");
                        break;
                    } else if ((info.flags & BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                        // Leaving the inner loop closes the decoder, and the outer loop reopens it
                        // with a freshly queried format.
                        LOG.warn("video format changed");
                        break;
                    }

                    // nativeProcess may write an output format into this copy; only a valid result
                    // replaces the published format, and the queried format is left untouched.
                    VideoFormat outFormat = new VideoFormat(format.width, format.height, format.rotate, format.codec);
                    ByteBuffer result = nativeProcess(nativeHandle, info, outFormat, buffer);
                    if (outFormat.isValid()) {
                        updateFormat(outFormat);
                    }
                    // A null result means this buffer produced no output, so nothing is published.
                    if (result != null) {
                        notifyOutput(info, result);
                    }
                }
                nativeClose(nativeHandle);
            }
            // Signalled once the worker stops, whichever check ended it.
            notifyOutputAvailable();

            LOG.info("-");
        }
    };

    @Override
    public DecoderImplFFmpeg prepare() {
        LOG.trace("");
        // The handle is zeroed, so a second call does nothing.
        if (nativeHandle != 0) {
            nativeRelease(nativeHandle);
            nativeHandle = 0;
        }
        return this;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public Decoder setOutputSurface(@Nullable Surface surface) {
        // Always uses input format 0.
        return setSurfaceWithFormat(surface, 0);
    }

    @VisibleForTesting
    public synchronized Decoder setSurfaceWithFormat(@Nullable Surface surface, int inputFormat) {
        LOG.trace("surface:{} format:{}", surface, inputFormat);

        // After prepare the surface is only recorded in the base class.
        if (nativeHandle != 0) {
            if (surface != null) {
                nativeAttachSurface(nativeHandle, surface, inputFormat);
            } else {
                // Detaching reads the surface stored in the base class, so it must run before
                // super.setOutputSurface replaces it with null.
                nativeDetachSurface(nativeHandle, getOutputSurface());
            }
        }

        return super.setOutputSurface(surface);
    }

    private VideoFormat currentFormat = null;

    @Override
    public void onFrame(@Nullable VideoBufferInfo base, ByteBuffer data) {
        // Read once so the whole frame is processed against one format even if currentFormat is
        // replaced meanwhile.
        final VideoFormat lastFormat = this.currentFormat;
        if (lastFormat == null) {
            LOG.warn("DecoderImplFFmpeg, missing the video format");
            return;
        } else if (base == null || (base.flags & BUFFER_FLAG_END_OF_STREAM) > 0) {
            LOG.warn("DecoderImplFFmpeg, exit for buffer invalid");
            return;
        } else if ((base.flags & BUFFER_FLAG_PARTIAL_FRAME) > 0) {
            LOG.warn("DecoderImplFFmpeg, video format changed");
            return;
        } else if (data == null) {
            LOG.warn("DecoderImplFFmpeg, empty the video buffer");
            return;
        }

        VideoFormat outFormat = new VideoFormat(lastFormat.width, lastFormat.height, lastFormat.rotate, lastFormat.codec);
        // Same processing as the worker loop, but on the caller's thread and the sender's buffer.
        ByteBuffer result = nativeProcess(nativeHandle, base, outFormat, data);
        if (outFormat.isValid()) {
            updateFormat(outFormat);
        }
        if (result != null) {
            notifyOutput(base, result);
        }
    }

    @Override
    public void onFormatChanged(@Nullable VideoFormat format) {
        LOG.trace("");
        if (format == null) {
            return;
        }

        if (opened) {
            // An identical format keeps the running decoder instead of reopening it.
            if (VideoFormat.equals(format, currentFormat)) {
                LOG.warn("DecoderImplFFmpeg, Skip the same video format");
                return;
            }
            LOG.info("DecoderImplFFmpeg, Due to format changed, close the last decoder and reconfigure");
            nativeClose(nativeHandle);
            opened = false;
        }

        currentFormat = format;
        LOG.debug("DecoderImplFFmpeg, onFormat:width:{} height:{} rotate:{}, mode:{}", format.width, format.height, format.rotate, getMode());
        // The returned capacity is only checked here, because input buffers come from the sender.
        int capacity = nativeOpen(nativeHandle, format.width, format.height, getMode().ordinal(), bufferMode, format.codec);
        if (capacity <= 0) {
            LOG.warn("DecoderImplFFmpeg, exit for decoder open failed, invalid capacity:{}", capacity);
            // Clearing the format makes onFrame drop frames until a later format opens
            // successfully.
            currentFormat = null;
            notifyError(2, 1, null);
            return;
        }

        opened = true;
    }

    private native long nativeCreate();

    private native int nativeOpen(long handle, int width, int height, int mode, int bufferingCount, int codec);

    private native ByteBuffer nativeProcess(long handle, VideoBufferInfo info, VideoFormat format, ByteBuffer buffer);

    private native void nativeClose(long handle);

    private native void nativeRelease(long handle);

    private native void nativeAttachSurface(long handle, Surface surface, int format);

    private native void nativeDetachSurface(long handle, Surface surface);
}
