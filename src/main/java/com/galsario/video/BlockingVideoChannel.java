/*
 * Passes decoded video frames from a producer thread to a consumer thread through a fixed pool of
 * reusable frames. open fills freeQueue with capacity empty frames; onFrame takes a free frame,
 * fills it and puts it on readyQueue; readBuffer takes the oldest ready frame, copies it into the
 * caller's buffer and returns the frame to freeQueue. Both sides wait on the readyQueue monitor,
 * so open must come before any read, and close wakes every waiter and discards pending frames.
 */
package com.galsario.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.video.Decoder.VideoBufferInfo;
import com.galsario.video.Decoder.VideoFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockingVideoChannel implements FrameListener, InputSource2 {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    private final int capacity;
    /**
     * Its monitor is the single lock and wait/notify object for running, format and both queues;
     * every wake-up is a notifyAll, so each wait loop rechecks its own condition.
     */
    private final LinkedBlockingQueue<PooledFrame> readyQueue;
    private final LinkedBlockingQueue<PooledFrame> freeQueue;

    private boolean running;
    private volatile VideoFormat format;

    private final boolean copyBuffers;

    public BlockingVideoChannel(int capacity, boolean copyBuffers) {
        this.capacity = capacity;
        this.readyQueue = new LinkedBlockingQueue<>(capacity);
        this.freeQueue = new LinkedBlockingQueue<>(capacity);
        this.copyBuffers = copyBuffers;
    }

    /**
     * Copies src from position zero to its limit, reusing dst when its capacity is at least src's.
     * Example: src capacity 4096 with limit 1000 and a zero-capacity dst gives a new 4096-byte dst
     * with position 0 and limit 1000. Pool frames therefore grow to the largest frame seen.
     */
    private ByteBuffer copyBuffer(ByteBuffer src, ByteBuffer dst) {
        if (src == null) {
            return dst;
        }
        int needSize = src.capacity();
        if (dst == null || dst.capacity() < needSize) {
            dst = ByteBuffer.allocate(needSize);
        }
        ((Buffer) src).rewind();
        ((Buffer) dst).clear();

        dst.put(src);
        ((Buffer) src).rewind();
        ((Buffer) dst).flip();
        return dst;
    }

    private boolean isRunning() {
        return running;
    }

    @Override
    public @Nullable VideoFormat readFormat() throws IllegalStateException {
        synchronized (readyQueue) {
            if (!isRunning()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            // Blocks until onFormatChanged supplies a non-null format; close or an interrupt ends
            // the wait, and then null may be returned.
            while (isRunning() && format == null) {
                try {
                    log.debug("wait video fmt");
                    readyQueue.wait();
                } catch (InterruptedException e) {
                    log.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            return format;
        }
    }

    @Override
    public @Nullable VideoBufferInfo readBuffer(@NonNull ByteBuffer buffer) throws IllegalStateException {
        synchronized (readyQueue) {
            if (!isRunning()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            VideoBufferInfo result = null;
            PooledFrame pooledFrame = null;
            // After close or an interrupt the loop exits without a frame and the method returns
            // null.
            while (isRunning() && (pooledFrame = readyQueue.poll()) == null) {
                try {
                    readyQueue.wait();
                } catch (InterruptedException e) {
                    log.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isRunning() && pooledFrame != null) {
                ((Buffer) pooledFrame.buffer).rewind();

                ((Buffer) buffer).clear();
                // The caller's buffer is cleared first and must have room for the frame's full
                // limit, or put throws BufferOverflowException.
                buffer.put(pooledFrame.buffer);

                ((Buffer) pooledFrame.buffer).rewind();
                ((Buffer) buffer).flip();

                result = pooledFrame.info;

                // Returning the frame and notifying lets an onFrame blocked on an empty freeQueue
                // continue.
                freeQueue.offer(pooledFrame);
                readyQueue.notifyAll();
            }
            return result;
        }
    }

    @Override
    public void onFrame(@Nullable VideoBufferInfo info, ByteBuffer data) {
        PooledFrame pooledFrame = null;
        synchronized (readyQueue) {
            if (!isRunning()) {
                return;
            }

            // A null info becomes an end-of-stream marker with zero offset, size and timestamp,
            // and null data an empty buffer.
            info = info != null ? info : new VideoBufferInfo(Decoder.BUFFER_FLAG_END_OF_STREAM, 0, 0, 0L);
            data = data != null ? data : ByteBuffer.allocate(0);

            // Blocks while every pooled frame awaits reading, so the producer runs at most
            // capacity frames ahead.
            while (isRunning() && (pooledFrame = freeQueue.poll()) == null) {
                try {
                    readyQueue.wait();
                } catch (InterruptedException e) {
                    log.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isRunning() && pooledFrame != null) {
                pooledFrame.info = info;
                // With copyBuffers false the frame holds the producer's own buffer, so readBuffer
                // copies whatever it contains at read time.
                pooledFrame.buffer = copyBuffers ? copyBuffer(data, pooledFrame.buffer) : data;

                if (readyQueue.offer(pooledFrame)) {
                    readyQueue.notifyAll();
                }
            }
        }
    }

    @Override
    public void close() {
        log.trace("+");
        synchronized (readyQueue) {
            // Clearing running before notifyAll makes each blocked read or onFrame leave its loop
            // without a frame.
            running = false;
            readyQueue.notifyAll();
            readyQueue.clear();
            freeQueue.clear();
        }
        log.trace("-");
    }

    @Override
    public void onFormatChanged(@Nullable VideoFormat format) {
        log.trace("format:{}", format);
        synchronized (readyQueue) {
            // Notifies only when the format goes from null to set, the one state readFormat waits
            // on; later changes just replace the value.
            if (!VideoFormat.equals(this.format, format)) {
                boolean invalid = (this.format == null);
                this.format = format;
                if (invalid) {
                    readyQueue.notifyAll();
                }
            }
        }
    }

    @VisibleForTesting
    public int pendingCount() {
        return readyQueue.size();
    }

    @Override
    public void open() {
        log.trace("");
        synchronized (readyQueue) {
            running = true;
            // Fill the pool of reusable frames
            for (int i = 0; i < capacity; i++) {
                // Each frame starts with a zero-capacity buffer, so its first copy allocates; a
                // second open without close adds nothing, since offer drops frames beyond
                // capacity.
                PooledFrame pooledFrame = new PooledFrame(new VideoBufferInfo(), ByteBuffer.allocate(0));
                freeQueue.offer(pooledFrame);
            }
        }
    }

    private class PooledFrame {
        private @NonNull
        ByteBuffer buffer;
        private @NonNull
        VideoBufferInfo info;

        public PooledFrame(@NonNull VideoBufferInfo info, @NonNull ByteBuffer buffer) {
            this.info = info;
            this.buffer = buffer;
        }
    }
}
