/*
 * Hands decoded frames from a producer thread to a reader thread through a one-frame slot.
 * onBuffer fills the slot and waits while it still holds an unread frame; readBufferInfo waits for
 * a filled slot, copies it into the caller's buffer and marks it consumed; getFormat blocks until
 * onFormatChanged supplies the first format. All waiting and signalling use one monitor; getFormat
 * and readBufferInfo throw unless open has been called, onBuffer drops frames while closed, and
 * close wakes every waiter so blocked calls return.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleSlotVideoBuffer implements DecoderListener2, CodecInput {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");
    private static boolean dumpEnabled = false;

    private volatile Decoder.VideoFormat format;

    /**
     * Empty array used only as the monitor for wait and notifyAll.
     */
    private final byte[] lock = {};
    private volatile Decoder.VideoBufferInfo info;

    private volatile ByteBuffer buffer;
    private final boolean copyData;
    /**
     * True when the slot is empty or already read; starts true so the first onBuffer need not wait
     * and the first read does wait.
     */
    private boolean consumed = true;
    private boolean opened;

    public SingleSlotVideoBuffer(boolean copyData) {
        this.copyData = copyData;
    }

    /**
     * Copies the source from position 0 to its limit into the slot's own buffer, reusing it when
     * large enough; e.g. a 4096-capacity source with limit 1200 and a 2048-capacity slot buffer
     * gets a new 4096-byte buffer, 1200 bytes copied, and flip leaves limit 1200.
     */
    private ByteBuffer copyBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return this.buffer;
        }

        if (this.buffer == null || this.buffer.capacity() < buffer.capacity()) {
            this.buffer = ByteBuffer.allocate(buffer.capacity());
        }
        buffer.rewind();
        this.buffer.clear();
        this.buffer.put(buffer);
        buffer.rewind();
        this.buffer.flip();
        return this.buffer;
    }

    private void clearState() {
    }

    private boolean isOpen() {
        return opened;
    }

    @Override
    public @Nullable Decoder.VideoFormat getFormat() throws IllegalStateException {
        synchronized (lock) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }
            // Returns null if the wait ends through close or an interrupt; the interrupt flag is
            // restored for the caller.
            while (isOpen() && format == null) {
                try {
                    logger.debug("wait video fmt");
                    lock.wait();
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
        synchronized (lock) {
            if (!isOpen()) {
                throw new IllegalStateException("Input had already closed or not opened yet");
            }
            // Waits for an unread frame; close or an interrupt ends the wait and the method
            // returns null.
            while (isOpen() && consumed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    logger.error("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            Decoder.VideoBufferInfo info = null;

            if (isOpen() && !consumed) {
                info = this.info;
                if (dumpEnabled) {
                    logger.trace("vbuffer:{}", buffer);
                    buffer.rewind();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    logger.debug("dump read buffer:\n{}", data);
                    int size = 10;
                    byte[] last = new byte[size];
                    buffer.rewind();
                    buffer.position(data.length - size);
                    buffer.get(last);
                    logger.info("dump the last ten bytes:{}", last);
                }
                buffer.rewind();
                // The caller's buffer is cleared and receives the whole slot, so it needs room for
                // the slot's limit or put throws BufferOverflowException; flip leaves it ready to
                // read from 0.
                videoBuffer.clear();
                videoBuffer.put(buffer);
                buffer.rewind();
                videoBuffer.flip();
                consumed = true;

                // Wakes a producer blocked in onBuffer now that the slot is free.
                lock.notifyAll();
            }
            return info;
        }
    }

    @Override
    public void onFormatChanged(@Nullable Decoder.VideoFormat format) {
        logger.trace("format:{}", format);
        synchronized (lock) {
            if (!Decoder.VideoFormat.equals(this.format, format)) {
                // Only the first non-null format is signalled, since getFormat waits only while
                // the format is null; later changes are just stored.
                boolean needNotify = this.format == null;
                this.format = format;
                if (needNotify) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public void close() {
        logger.trace("+");
        synchronized (lock) {
            opened = false;
            lock.notifyAll();

            // Dropping the slot and setting consumed means a later open starts with an empty slot.
            info = null;
            buffer = null;
            consumed = true;
        }
        logger.trace("-");
    }

    @Override
    public void onBuffer(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        synchronized (lock) {
            if (!isOpen()) {
                return;
            }

            if (info == null) {
                // A null info becomes a zero-sized record carrying Decoder.FLAG_BIT2 and a null
                // buffer an empty one, so the reader always gets non-null values.
                info = new Decoder.VideoBufferInfo(Decoder.FLAG_BIT2, 0, 0, 0L);
            }

            if (buffer == null) {
                buffer = ByteBuffer.allocate(0);
            }

            while (isOpen() && !consumed) {
                try {
                    logger.debug("wait consumer");
                    lock.wait();
                } catch (InterruptedException e) {
                    logger.trace("Exception:\n", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (isOpen() && consumed) {
                this.info = info;
                // Without copyData the producer's buffer object itself is stored, so its contents
                // at read time are what the reader receives.
                this.buffer = copyData ? copyBuffer(buffer) : buffer;
                if (dumpEnabled) {
                    logger.trace("vbuffer:{}", this.buffer);
                    this.buffer.rewind();
                    byte[] data = new byte[this.buffer.remaining()];
                    this.buffer.get(data);
                    logger.debug("dump write buffer:\n{}", data);

                    int size = 10;
                    byte[] last = new byte[size];
                    this.buffer.rewind();
                    this.buffer.position(data.length - size);
                    this.buffer.get(last);
                    logger.info("dump the last ten bytes:{}", last);
                }
                consumed = false;
                lock.notifyAll();
            }
        }
    }

    @androidx.annotation.VisibleForTesting
    public int pendingCount() {
        // 1 while an unread frame sits in the slot, else 0.
        return !consumed ? 1 : 0;
    }

    @Override
    public void open() {
        logger.trace("");
        synchronized (lock) {
            this.opened = true;
        }
    }
}
