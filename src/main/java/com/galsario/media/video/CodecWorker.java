/*
 * Runs a background thread that pulls raw frames from a CodecInput and reports format and buffer
 * events to the next listener. The outer loop reads the current format, reports it and sizes one
 * shared direct buffer. The inner loop reads buffers into that buffer until a flag signals the end
 * or a format change. stop interrupts and joins the thread and clears it, so a later start creates
 * a fresh one.
 */
package com.galsario.media.video;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodecWorker extends DecoderListener2.DelegatingDecoderListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final CodecInput decoder;
    private Thread worker;
    private ByteBuffer outputBuffer;

    public CodecWorker(DecoderListener2 next, CodecInput decoder) {
        super(next);
        this.decoder = decoder;
    }

    private final Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            logger.info("+ start polling raw data for FFmpeg");

            polling:
            while (!Thread.currentThread().isInterrupted()) {
                Decoder.VideoFormat format = decoder.getFormat();
                // The listener is told about a null format too, before the loop exits.
                onFormatChanged(format);
                if (format == null) {
                    logger.warn("exit for format invalid");
                    break;
                }

                logger.debug("width:{} height:{} rotate:{}", format.width, format.height, format.rotate);

                // The size is 1.5 bytes per pixel, e.g. 1280x720 gives 1,382,400 bytes.
                int size = format.width * format.height * 3 / 2;
                // The buffer only grows and is reused across format changes whenever it is already
                // large enough.
                if (null == outputBuffer || outputBuffer.capacity() < size)
                    outputBuffer = ByteBuffer.allocateDirect(size);

                while (!Thread.currentThread().isInterrupted()) {
                    Decoder.VideoBufferInfo bufferInfo = decoder.readBufferInfo(outputBuffer);
                    // onBuffer also receives a null bufferInfo, before the exit check below.
                    onBuffer(bufferInfo, outputBuffer);

                    // FLAG_BIT2 leaves both loops and ends the thread, while FLAG_BIT3 only leaves
                    // the inner loop so that the format is read again.
                    if (bufferInfo == null ||
                            ((bufferInfo.flags & Decoder.FLAG_BIT2)) > 0) {
                        logger.warn("exit for buffer invalid");
                        break polling;
                    }

                    if ((bufferInfo.flags & Decoder.FLAG_BIT3) > 0) {
                        logger.warn("video format changed");
                        break;
                    }
                }
            }

            logger.info("-");
        }
    };

    public void stop() {
        try {
            if (worker != null) {
                worker.interrupt();
                // join blocks until the polling loop sees the interrupt and returns.
                worker.join();
                worker = null;
            }
        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
            // Restores the caller's interrupt flag, which catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    public void start() {
        if (null == worker) {
            worker = new Thread(pollingTask);
            worker.setName("Codec");
            worker.start();
        }
    }
}
