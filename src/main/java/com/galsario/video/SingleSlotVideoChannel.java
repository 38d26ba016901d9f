/*
 * Hands decoded frames from a producer to a consumer through one slot guarded by the lock monitor.
 * onFrame waits until the slot is empty, stores info and data and marks it full; readBuffer waits
 * until it is full, copies the data into the caller's buffer and marks it empty, so the two sides
 * alternate one frame at a time. readFormat blocks until onFormatChanged supplies a format, and
 * close wakes all waiters and empties the slot.
 */
package com.galsario.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.video.Decoder.VideoBufferInfo;
import com.galsario.video.Decoder.VideoFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleSlotVideoChannel implements FrameListener, InputSource2 {
    private final Logger log = LoggerFactory.getLogger("ST-Video");
    /**
     * When true, both reads and writes log the whole frame and its last ten bytes; it defaults to
     * false.
     */
    private static boolean debugDump;

    /**
     * True when no unread frame is held; this is the condition both sides wait on.
     */
    private boolean empty = true;
    private boolean opened;

    private volatile VideoFormat format;
    /**
     * The slot's data: with copyBuffers a buffer owned here and reused across frames, otherwise
     * the producer's own buffer.
     */
    private volatile ByteBuffer buffer;
    private volatile VideoBufferInfo info;

    /**
     * Zero-length array used only as the monitor for all state and for wait and notifyAll.
     */
    private final byte[] lock = new byte[0];

    private final boolean copyBuffers;

    public SingleSlotVideoChannel(boolean copyBuffers) {
        this.copyBuffers = copyBuffers;
    }

    /**
     * Copies src from position zero to its limit into the slot buffer, growing it only when src's
     * capacity is larger, and leaves position 0 and limit equal to the bytes copied; a null src
     * leaves the slot unchanged.
     */
    private ByteBuffer copyBuffer(ByteBuffer src) {
        if (src == null) {
            return buffer;
        }
        int needSize = src.capacity();
        if (buffer == null || buffer.capacity() < needSize) {
            buffer = ByteBuffer.allocate(needSize);
        }
        ((Buffer) src).rewind();
        ((Buffer) buffer).clear();

        buffer.put(src);
        ((Buffer) src).rewind();
        ((Buffer) buffer).flip();
        return buffer;
    }

    private void clearState() {

    }

    private boolean isOpened() {
        return opened;
    }

    @Override
    public @Nullable VideoFormat readFormat() throws IllegalStateException {
        synchronized (lock) {
            if (!isOpened()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            // Waits while no format is known; close or an interrupt ends the wait and the current,
            // possibly null, format is returned.
            while (isOpened() && format == null) {
                try {
                    log.debug("wait video fmt");
                    lock.wait();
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
        synchronized (lock) {
            if (!isOpened()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }

            // After close or an interrupt the loop exits with the slot still empty and null is
            // returned.
            while (isOpened() && empty) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    log.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            VideoBufferInfo result = null;
            if (isOpened() && !empty) {
                result = info;
                if (debugDump) {
                    log.trace("vbuffer:{}", this.buffer);
                    ((Buffer) this.buffer).rewind();

                    byte[] data = new byte[this.buffer.remaining()];
                    this.buffer.get(data);
                    log.debug("dump read buffer:\n{}", data);

                    byte[] lastBytes = new byte[10];
                    ((Buffer) this.buffer).rewind();
                    ((Buffer) this.buffer).position(data.length - lastBytes.length);
                    this.buffer.get(lastBytes);
                    log.info("dump the last ten bytes:{}", lastBytes);
                }

                ((Buffer) this.buffer).rewind();
                ((Buffer) buffer).clear();
                // The parameter shadows the slot field; the caller's buffer is cleared and must
                // hold the slot's full limit, or put throws BufferOverflowException.
                buffer.put(this.buffer);
                ((Buffer) this.buffer).rewind();
                ((Buffer) buffer).flip();

                // Marking the slot empty and notifying releases an onFrame waiting to store the
                // next frame.
                empty = true;
                lock.notifyAll();
            }
            return result;
        }
    }

    @Override
    public void onFrame(@Nullable VideoBufferInfo info, ByteBuffer data) {
        synchronized (lock) {
            if (!isOpened()) {
                return;
            }

            // A null info becomes an end-of-stream marker with zero fields, and null data an empty
            // buffer.
            info = info != null ? info : new VideoBufferInfo(Decoder.BUFFER_FLAG_END_OF_STREAM, 0, 0, 0L);
            data = data != null ? data : ByteBuffer.allocate(0);

            // Blocks the producer until the consumer has taken the previous frame.
            while (isOpened() && !empty) {
                try {
                    log.debug("wait consumer");
                    lock.wait();
                } catch (InterruptedException e) {
                    log.trace("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isOpened() && empty) {
                this.info = info;
                buffer = copyBuffers ? copyBuffer(data) : data;
                if (debugDump) {
                    log.trace("vbuffer:{}", this.buffer);
                    ((Buffer) this.buffer).rewind();

                    byte[] frameBytes = new byte[this.buffer.remaining()];
                    this.buffer.get(frameBytes);
                    log.debug("dump write buffer:\n{}", frameBytes);

                    byte[] lastBytes = new byte[10];
                    ((Buffer) this.buffer).rewind();
                    ((Buffer) this.buffer).position(frameBytes.length - lastBytes.length);
                    this.buffer.get(lastBytes);
                    log.info("dump the last ten bytes:{}", lastBytes);
                }

                empty = false;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void close() {
        log.trace("+");
        synchronized (lock) {
            opened = false;
            lock.notifyAll();
            // A frame not yet read is dropped here, so a later open starts with an empty slot.
            info = null;
            buffer = null;
            empty = true;
        }
        log.trace("-");
    }

    @Override
    public void onFormatChanged(@Nullable VideoFormat format) {
        log.trace("format:{}", format);
        synchronized (lock) {
            if (!VideoFormat.equals(this.format, format)) {
                boolean invalid = (this.format == null);
                this.format = format;
                if (invalid) {
                    lock.notifyAll();
                }
            }
        }
    }

    @VisibleForTesting
    public int frameCount() {
        return empty ? 0 : 1;
    }

    @Override
    public void open() {
        log.trace("");
        synchronized (lock) {
            // Only sets the flag; a format from an earlier session is kept, so readFormat may
            // return at once.
            opened = true;
        }
    }
}
