/*
 * Runs a worker thread that pulls video from an InputSource2 and pushes it to the wrapped
 * listener. Each pass reads a format and reports it through onFormatChanged, sizes a reusable
 * direct buffer for it, then reads and forwards frames until the stream ends or the format
 * changes. open starts the thread only when none is running, and close interrupts and joins it so
 * a later open starts a fresh one.
 */
package com.galsario.video;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderFeeder extends FrameListener.ForwardingFrameListener {
    private final Logger log = LoggerFactory.getLogger("ST-Video");
    private Thread workerThread;
    /**
     * Kept across format changes and replaced only when a new format needs more room than it has.
     */
    private ByteBuffer frameBuffer;
    private final InputSource2 source;

    public DecoderFeeder(FrameListener listener, InputSource2 source) {
        super(listener);
        this.source = source;
    }

    public void close() {
        try {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread.join();
                workerThread = null;
            }
        } catch (InterruptedException e) {
            log.warn("Failed to join worker", e);
            Thread.currentThread().interrupt();
        }
    }

    public void open() {
        if (workerThread == null) {
            workerThread = new Thread(pollRunnable);
            workerThread.setName("Codec");
            workerThread.start();
        }
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            log.info("+ start polling raw data for FFmpeg");

            while (!Thread.currentThread().isInterrupted()) {
                final Decoder.VideoFormat format = source.readFormat();
                // Reported before the null check, so the listener also receives the null format
                // just before the worker exits.
                onFormatChanged(format);
                if (format == null) {
                    log.warn("exit for format invalid");
                    break;
                }

                log.debug("width:{} height:{} rotate:{}", format.width, format.height, format.rotate);
                // One and a half bytes per pixel, e.g. 1920x1080 gives 1920*1080*3/2 = 3,110,400
                // bytes.
                int capacity = (format.width * format.height * 3) / 2;
                if (frameBuffer == null || frameBuffer.capacity() < capacity) {
                    frameBuffer = ByteBuffer.allocateDirect(capacity);
                }
                while (!Thread.currentThread().isInterrupted()) {
                    Decoder.VideoBufferInfo info = source.readBuffer(frameBuffer);
                    // Every buffer info is forwarded before it is checked, so a null or
                    // end-of-stream result also reaches the listener.
                    DecoderFeeder.this.onFrame(info, frameBuffer);
                    if (info == null || (info.flags & Decoder.BUFFER_FLAG_END_OF_STREAM) > 0) {
                        log.warn("exit for buffer invalid");
                        break;
                    } else if ((info.flags & Decoder.BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                        // A partial-frame flag ends only the inner loop, so the outer loop reads
                        // the next format and resizes the buffer if needed.
                        log.warn("video format changed");
                        break;
                    }
                }
            }
            log.info("-");
        }
    };
}
