/*
 * Runs a background thread that first reads one format from the wrapped InputSource2 and then
 * keeps pulling buffers from it, handing each to an optional FrameListener. open opens the
 * delegate and starts the thread only if none is recorded. close closes the delegate, then
 * interrupts and joins the thread. A null format ends the thread before any callback. An
 * IllegalStateException from readBuffer is reported as onFrame(null, buffer) and ends the loop.
 */
package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Logger is per instance but shares the "ST-Video" name with the decoder, so both log to one
 * channel.
 */
public class DecoderInputPuller extends InputSource2.DelegatingInput implements Runnable {
    private final Logger log = LoggerFactory.getLogger("ST-Video");
    private Thread thread;
    private final FrameListener output;

    public DecoderInputPuller(@Nullable InputSource2 input, @Nullable FrameListener output) {
        super(input);
        this.output = output;
        if (output == null) {
            log.warn("Null output with Mode.PUSH for DecoderInput");
        }
    }

    /**
     * Called once per loop iteration, so each readBuffer call and its onFrame call get the buffer
     * returned here. Subclasses override it to supply storage.
     */
    protected ByteBuffer allocBuffer() {
        return null;
    }

    @Override
    public final synchronized void close() {
        log.info("+");
        super.close();

        if (thread == null) {
            log.trace("-");
            return;
        }

        try {
            // The interrupt stops the loop at its next isInterrupted check. The join then waits
            // for run to return while this monitor is held, which does not block, since run takes
            // no lock.
            thread.interrupt();
            thread.join();
        } catch (InterruptedException e) {
            log.error("Exception:\n", e);
            // Restores the interrupt flag that join cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        } finally {
            // Cleared in finally even when the join was interrupted, so a later open starts a
            // fresh thread.
            thread = null;
        }
        log.info("-");
    }

    @Override
    public final synchronized void open() {
        log.info("+");
        super.open();

        // A second open while a thread is recorded only reopens the delegate.
        if (thread != null) return;

        thread = new Thread(this::run);
        thread.setName("DecoderInputPuller");
        thread.start();
        log.info("-");
    }

    @Override
    public final void run() {
        log.info("DecoderInputPuller+");

        Decoder.VideoFormat format = readFormat();
        log.trace("format:{}", format);

        // The thread stays recorded until close, so open will not start another one.
        if (format == null) {
            log.warn("null format:{}", format);
            return;
        }

        if (output != null) {
            log.trace("output:{}", output);
            output.onFormatChanged(format);
        }

        while (!Thread.currentThread().isInterrupted()) {
            final ByteBuffer buffer = allocBuffer();
            Decoder.VideoBufferInfo info;
            try {
                // pull it
                info = readBuffer(buffer);
            } catch (IllegalStateException ie) {
                log.warn("readBuffer IllegalStateException:\n", ie);
                // A null info tells the listener that the stream has ended.
                if (output != null) {
                    output.onFrame(null, buffer);
                }
                break;
            }
            if (output != null) {
                output.onFrame(info, buffer);
            }
        }
        log.info("DecoderInputPuller-");
    }
}
