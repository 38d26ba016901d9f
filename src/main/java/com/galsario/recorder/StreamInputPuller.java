/*
 * Adapts a stream source to a single StreamCallback sink. In PULL mode, setListener starts one
 * worker thread. Its run reads the format with readFrame and hands it to onFormat3. It then loops:
 * it allocates a buffer, reads the frame info with readInfo and passes both to the sink's onFrame,
 * until the thread is interrupted or readInfo throws. In any other mode no thread runs: a producer
 * calls onFrame and onFormat3 directly and they forward to the sink. close stops the worker and
 * drops the sink, and setListener and close share the instance lock.
 */
package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamInputPuller<F, I> implements MediaInput<F, I>, StreamCallback<F, I>, Runnable {

    private final Logger            logger      = LoggerFactory.getLogger("ST-Recorder");

    private final MediaInput.InputMode mode;

    /**
     * Set by setListener and cleared by close; every reader copies it to a local first, so a
     * concurrent null cannot slip in between the check and the call.
     */
    private StreamCallback<F, I> sink;

    private Thread worker;
    /**
     * True from construction and after close, false once setListener has run; subclasses read it
     * through isStopped.
     */
    private boolean stopped;

    public StreamInputPuller(@NonNull InputMode mode) {
        this.mode = mode;
        stopped   = true;
    }

    private void startThread() {
        logger.trace("+");

        // A second setListener call only swaps the sink; the running worker keeps going and picks
        // up the new sink on its next frame.
        if (worker != null) return;

        worker = new Thread(this::run);
        worker.setName("StreamInputPuller");
        worker.start();

        logger.trace("-");
    }

    private void stopThread() {
        logger.trace("+");

        if (worker == null) {
            logger.trace("-");
            return;
        }

        boolean interrupted = false;
        try {
            worker.interrupt();
            // Joins in a loop because an interrupt of the calling thread ends join early; that
            // interrupt is remembered and restored afterwards.
            while (worker.isAlive()) {
                try {
                    worker.join();
                } catch (InterruptedException ie) {
                    logger.error("Exception:\n", ie);
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            // Cleared once the worker has ended, so a later setListener can start a fresh worker.
            worker = null;
        }

        logger.trace("-");
    }

    @Nullable
    @Override
    public F readFrame() throws IllegalStateException {
        return null;
    }

    @Nullable
    @Override
    public I readInfo(@NonNull ByteBuffer byteBuffer) throws IllegalStateException {
        return null;
    }

    @Override
    public void onFrame(@Nullable I i, ByteBuffer byteBuffer) {
        StreamCallback<F, I> sink = this.sink;
        if (sink != null) {
            sink.onFrame(i, byteBuffer);
        }
    }

    @Override
    public synchronized void close() {
        logger.info("+");

        stopped = true;

        if (InputMode.PULL == mode) {
            stopThread();
        }
        sink = null;
        logger.info("-");
    }

    @Override
    public void onFormat3(@Nullable F f) {
        StreamCallback<F, I> sink = this.sink;
        if (sink != null) {
            sink.onFormat3(f);
        }
    }

    @Override
    public synchronized void setListener(@NonNull StreamCallback<F, I> sc) {
        logger.info("+");

        this.sink = sc;
        if (InputMode.PULL == mode) {
            startThread();
        }

        stopped = false;

        logger.info("-");
    }

    protected ByteBuffer allocateBuffer() {
        return null;
    }

    protected boolean isStopped() {
        return stopped;
    }

    @Override
    public final void run() {
        logger.info("StreamInputPuller+");

        F format = readFrame();
        logger.trace("format:{}", format);

        if (format != null) {
            StreamCallback<F, I> sink = this.sink;
            if (sink != null) {
                sink.onFormat3(format);
            }
        }

        while (!Thread.currentThread().isInterrupted()) {
            I i;
            ByteBuffer byteBuffer = allocateBuffer();
            try {
                i = readInfo(byteBuffer);
            } catch (IllegalStateException ise) {
                // readInfo throwing ends the loop, but the sink first gets onFrame with a null
                // info and the buffer before the worker exits.
                logger.warn("readBuffer IllegalStateException:\n", ise);
                StreamCallback<F, I> sink = this.sink;
                if (sink != null) {
                    sink.onFrame(null, byteBuffer);
                }
                break;
            }

            StreamCallback<F, I> sink = this.sink;
            if (sink != null) {
                sink.onFrame(i, byteBuffer);
            }
        }

        logger.info("StreamInputPuller-");
    }
}
