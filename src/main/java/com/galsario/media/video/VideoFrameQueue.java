/*
 * Passes decoded frames from a producer to a reader through a bounded set of reusable frames. open
 * fills a free list with capacity empty frames; onBuffer takes a free frame, waiting if none is
 * left, fills it and queues it as filled; readBufferInfo waits for a filled frame, copies it into
 * the caller's buffer and returns the frame to the free list. Both lists are guarded by the
 * filledFrames monitor, and close wakes every waiter and empties both lists.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoFrameQueue implements DecoderListener2, CodecInput {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private volatile Decoder.VideoFormat format;

    /**
     * With capacity 3, a producer can queue three unread frames and its fourth onBuffer call waits
     * until a read frees one.
     */
    private final LinkedBlockingQueue<QueuedFrame> filledFrames;
    private final LinkedBlockingQueue<QueuedFrame> freeFrames;

    private final int capacity;
    private final boolean copyData;

    private boolean opened;

    private class QueuedFrame {
        @NonNull
        private Decoder.VideoBufferInfo info;
        @NonNull
        private ByteBuffer data;

        public QueuedFrame(@NonNull Decoder.VideoBufferInfo info, @NonNull ByteBuffer data) {
            this.info = info;
            this.data = data;
        }
    }

    /**
     * capacity must be positive, since LinkedBlockingQueue rejects zero or less.
     */
    public VideoFrameQueue(int capacity, boolean copyData) {
        this.capacity = capacity;
        this.filledFrames = new LinkedBlockingQueue<>(capacity);
        this.freeFrames = new LinkedBlockingQueue<>(capacity);
        this.copyData = copyData;
    }

    /**
     * Reuses the frame's own buffer when large enough, otherwise allocates one of the source's
     * capacity; frames start with zero-capacity buffers, so each frame's first copy allocates,
     * while a later 1000-byte source fits a frame that once held 4096.
     */
    private ByteBuffer copyBuffer(ByteBuffer from, ByteBuffer to) {
        if (from == null) {
            return to;
        }

        ByteBuffer nextBuffer = to;
        if (nextBuffer == null || nextBuffer.capacity() < from.capacity()) {
            nextBuffer = ByteBuffer.allocate(from.capacity());
        }
        from.rewind();
        nextBuffer.clear();
        nextBuffer.put(from);
        from.rewind();
        nextBuffer.flip();
        return nextBuffer;
    }

    private boolean isOpen() {
        return opened;
    }

    @Override
    public @Nullable Decoder.VideoFormat getFormat() throws IllegalStateException {
        synchronized (filledFrames) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }
            while (isOpen() && format == null) {
                try {
                    logger.debug("wait video fmt");
                    filledFrames.wait();
                } catch (InterruptedException e) {
                    logger.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return format;
        }
    }

    @Override
    public @Nullable Decoder.VideoBufferInfo readBufferInfo(@NonNull ByteBuffer videoBuffer) throws IllegalStateException {
        synchronized (filledFrames) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            Decoder.VideoBufferInfo info = null;
            QueuedFrame frame = null;

            // Waits on the monitor rather than blocking inside the queue, so close can wake it;
            // close or an interrupt ends the wait and null is returned.
            while (isOpen()) {
                if ((frame = filledFrames.poll()) != null) {
                    break;
                }
                try {
                    filledFrames.wait();
                } catch (InterruptedException e) {
                    logger.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isOpen() && frame != null) {
                frame.data.rewind();
                videoBuffer.clear();
                // The caller's buffer needs room for the frame's limit or put throws
                // BufferOverflowException.
                videoBuffer.put(frame.data);
                frame.data.rewind();
                videoBuffer.flip();
                info = frame.info;

                // Returning the frame to the free list and notifying wakes a producer waiting for
                // a free frame.
                freeFrames.offer(frame);
                filledFrames.notifyAll();
            }
            return info;
        }
    }

    @Override
    public void onFormatChanged(@Nullable Decoder.VideoFormat format) {
        logger.trace("format:{}", format);
        synchronized (filledFrames) {
            if (!Decoder.VideoFormat.equals(this.format, format)) {
                // Only the first non-null format is signalled, since getFormat waits only while
                // the format is null.
                boolean needNotify = this.format == null;
                this.format = format;
                if (needNotify) {
                    filledFrames.notifyAll();
                }
            }
        }
    }

    @Override
    public void close() {
        logger.trace("+");
        synchronized (filledFrames) {
            opened = false;

            filledFrames.notifyAll();

            // Queued frames are discarded; a later open refills the free list with new frames.
            filledFrames.clear();
            freeFrames.clear();
        }
        logger.trace("-");
    }

    @Override
    public void onBuffer(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        synchronized (filledFrames) {
            if (!isOpen()) {
                return;
            }

            // Null info or buffer are replaced with a zero-sized Decoder.FLAG_BIT2 record and an
            // empty buffer, so readers always receive non-null values.
            if (info == null) {
                info = new Decoder.VideoBufferInfo(Decoder.FLAG_BIT2, 0, 0, 0L);
            }

            if (buffer == null) {
                buffer = ByteBuffer.allocate(0);
            }

            QueuedFrame frame = null;
            while (isOpen()) {
                if ((frame = freeFrames.poll()) != null) {
                    break;
                }
                try {
                    filledFrames.wait();
                } catch (InterruptedException e) {
                    logger.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isOpen() && frame != null) {
                frame.info = info;
                // Without copyData the frame holds the producer's buffer object itself, so its
                // contents at read time are what the reader gets.
                frame.data = copyData ? copyBuffer(buffer, frame.data) : buffer;

                if (filledFrames.offer(frame)) {
                    filledFrames.notifyAll();
                }
            }
        }
    }

    @androidx.annotation.VisibleForTesting
    public int pendingCount() {
        // Number of frames written but not yet read.
        return filledFrames.size();
    }

    @Override
    public void open() {
        logger.trace("");
        synchronized (filledFrames) {
            this.opened = true;

            // Offers past the free list's capacity are rejected, so it never holds more than
            // capacity frames.
            for (int i = 0; i < capacity; i++) {
                QueuedFrame frame = new QueuedFrame(new Decoder.VideoBufferInfo(), ByteBuffer.allocate(0));
                freeFrames.offer(frame);
            }
        }
    }
}
