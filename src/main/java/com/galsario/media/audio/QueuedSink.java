/*
 * Moves delivery to the next sink onto a worker thread. onBuffer copies each buffer into a FIFO
 * queue and returns, while the thread started by open takes items in order and forwards them.
 * close interrupts and joins that thread, then discards anything still queued. With a positive
 * capacity, the oldest queued items are dropped to make room.
 */
package com.galsario.media.audio;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link QueuedSink} is a {@link AudioSink.ForwardingSink} offering decoupled offering and consuming pipeline.<br>
 * Using this sink will create a worker thread for sink data. Must call {@link #close()} to stop the worker thread.
 *
 * @see AudioSink.ForwardingSink
 */
public class QueuedSink extends AudioSink.ForwardingSink {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    static class QueuedItem {
        final public PacketInfo info;
        final public ByteBuffer buffer;

        public QueuedItem(PacketInfo info, ByteBuffer data) {
            this.info = info;
            this.buffer = data;
        }
    }

    private Thread worker;
    /**
     * Forwarding runs on this worker thread; an interrupt during take ends the loop through the
     * catch.
     */
    private final Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    QueuedItem queuedItem = queue.take();
                    if (queuedItem == null) {
                        continue;
                    }
                    QueuedSink.super.onBuffer(queuedItem.info, queuedItem.buffer);
                }
            } catch (InterruptedException e) {
                LOG.warn("Failed to take item from the queue - {}", e.getMessage());
            }
        }
    };
    private BlockingQueue<QueuedItem> queue;
    /**
     * Any value of 0 or less, such as the default -1, means no limit.
     */
    private int capacity = -1;

    /**
     * @param audioSink The next sink of this node
     */
    public QueuedSink(AudioSink audioSink) {
        super(audioSink);
        LOG.trace("");
        queue = new LinkedBlockingQueue<>();
    }

    public QueuedSink(AudioSink audioSink, int capacity) {
        super(audioSink);
        this.capacity = capacity;
        queue = new LinkedBlockingQueue<>();
    }

    public void open() {
        LOG.trace("");
        // A second open stops the running worker first, which also clears the queue.
        if (worker != null) {
            LOG.warn("Thread has been started!");
            close();
        }
        worker = new Thread(workerTask, "SinkWorker");
        worker.start();
    }

    public void close() {
        LOG.trace("");

        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                LOG.warn("Failed to join thread - {}", e.getMessage());
            }
            worker = null;
        }
        // Items not yet forwarded are discarded; items offered before the next open wait in the
        // queue.
        queue.clear();
    }

    public void setCapacity(int size) {
        this.capacity = size;
    }

    @Override
    public void onBuffer(@NonNull PacketInfo packetInfo, @NonNull ByteBuffer byteBuffer) {
        // Drops from the head without waiting: with capacity 3 and 3 items queued, the oldest goes
        // and the new one makes 3 again.
        if (capacity > 0) {
            try {
                while (queue.size() >= capacity) {
                    QueuedItem ignored = queue.poll(0, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                LOG.warn("Failed to take item from the queue - {}", e.getMessage());
            }
        }

        // Copies the whole buffer from index 0 to its capacity, not only offset..offset+size, so
        // the packet's offset and size still locate the bytes in the copy. The caller's buffer is
        // left at position 0.
        ByteBuffer data = ByteBuffer.allocate(byteBuffer.capacity());
        byteBuffer.rewind();
        data.put(byteBuffer);
        byteBuffer.rewind();
        data.flip();
        try {
            queue.put(new QueuedItem(packetInfo, data));
        } catch (InterruptedException e) {
            LOG.warn("Failed to insert item to the queue - {}", e.getMessage());
        }
    }
}
