/*
 * Feeds several readers from one delegate VideoSource through a fixed pool of frame slots that
 * move between a free queue and a work queue. A background handler thread, started on the first
 * open, takes a free slot on each pull message, reads one frame from the delegate into it and
 * appends it to the work queue. readFrame hands a reader the oldest queued slot it has not yet
 * taken, or asks the worker for a new frame and waits. Once every registered reader has taken a
 * slot, the slot is reset and returned to the free queue. All waiting and notifying uses the
 * workQueue monitor; close stops the worker and closes the delegate when the last reader leaves.
 */
package com.galsario.remote.video.input;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArraySet;

import com.galsario.remote.utils.ByteBufferUtils;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Frame Fifo queue with ref holder.
 */
@Deprecated
public class VideoInputQueue implements VideoSource {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Video");

    public static final int MODE_SHARED = 0x02;
    public final static int DEFAULT_QUEUE_SIZE = 2;

    public static final int MSG_PULL = 1;

    private final VideoSource delegate;
    private Handler workHandler;
    private final int queueSize;

    /**
     * Slots holding a delegate frame that some registered reader has not yet taken, oldest first.
     */
    private final Queue<FrameSlot> workQueue = new ConcurrentLinkedQueue<>();
    /**
     * Slots ready to be filled; the worker blocks in takeFreeSlot while this is empty, so
     * queueSize bounds how far the delegate can run ahead of the slowest reader.
     */
    private final Queue<FrameSlot> freeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Hash codes of the open readers; a slot is recycled once its ids contain all of them.
     */
    private final Set<Integer> registeredHashes = new ArraySet<>();

    public VideoInputQueue(VideoSource delegate, int queueSize) {
        this.delegate = delegate;
        // A size of zero or less falls back to DEFAULT_QUEUE_SIZE, so passing 0 creates two slots.
        this.queueSize = (queueSize <= 0) ? DEFAULT_QUEUE_SIZE : queueSize;
        for (int i = 0; i < this.queueSize; i++) {
            freeQueue.offer(new FrameSlot());
        }
        LOG.info("VideoInputImplNativeQueue init with queue size:{}", this.queueSize);
    }

    private static class FrameSlot {
        /**
         * Hash codes of the readers that already took this slot.
         */
        private final Set<Integer> ids = new ArraySet<>();
        @Nullable
        private ByteBuffer buffer ;
        private VideoBufferInfo info;

        public FrameSlot() {
        }

        public FrameSlot addId(int id) {
            ids.add(id);
            return this;
        }

        public void allocateBuffer(int size) {
            LOG.info("allocate ByteBuffer capacity:{}", size);
            buffer = ByteBuffer.allocateDirect(size);
        }

        public int getCapacity() {
            return buffer == null ? 0 : buffer.capacity();
        }

        /**
         * Forgets the info and the readers but keeps the allocated buffer for reuse.
         */
        public FrameSlot reset() {
            if (buffer != null) {
                buffer.clear();
            }
            info = null;
            ids.clear();
            return this;
        }

        public boolean containsId(int id) {
            return ids.contains(id);
        }

        public boolean hasAllIds(Collection<Integer> otherIds) {
            return this.ids.containsAll(otherIds);
        }

        /**
         * Skips the copy when given the slot's own buffer, which pullFrame relies on to fill in
         * place. A fresh copy replaces the slot buffer when none exists or its capacity is below
         * the data's remaining bytes. Clearing the ids makes the refilled slot count as untaken by
         * every reader.
         */
        public FrameSlot fill(@Nullable final ByteBuffer buffer, VideoBufferInfo info) {
            if (buffer != null && buffer != this.buffer) {
                if (this.buffer == null || this.buffer.capacity() < buffer.remaining()) {
                    this.buffer = ByteBufferUtils.copy(buffer);
                } else {
                    ByteBufferUtils.copyInto(buffer, this.buffer);
                }
            }
            this.info = info;
            this.ids.clear();
            return this;
        }

        /**
         * Same as fill, but marks the given reader as having already taken the slot.
         */
        public FrameSlot fillWithId(@Nullable final ByteBuffer buffer, VideoBufferInfo info, int id) {
            if (buffer != null && buffer != this.buffer) {
                if (this.buffer == null || this.buffer.capacity() < buffer.remaining()) {
                    this.buffer = ByteBufferUtils.copy(buffer);
                } else {
                    ByteBufferUtils.copyInto(buffer, this.buffer);
                }
            }
            this.info = info;
            this.ids.clear();
            this.ids.add(id);
            return this;
        }
    }

    /**
     * @return null if not found avaliable(pending) frame for input(client)
     */
    @Nullable
    private FrameSlot findPendingSlot(int input) {
        // Scans from oldest to newest, so each reader receives frames in the order the worker
        // queued them.
        synchronized (workQueue) {
            Iterator<FrameSlot> iterator = workQueue.iterator();
            FrameSlot frame;
            while (iterator.hasNext()) {
                frame = iterator.next();
                if (!frame.containsId(input)) {
                    return frame;
                }
            }
            return null;
        }
    }

    /**
     * @return null if interrupted
     */
    @Nullable
    private FrameSlot takeFreeSlot() {
        // Runs on the worker thread; waiting on workQueue releases the monitor so readers can
        // consume and recycle slots, and each recycle notifies this wait. An interrupt flag
        // already set also ends the loop with null.
        synchronized (workQueue) {
            FrameSlot frame = null;
            try {
                do {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    if ((frame = freeQueue.poll()) != null) {
                        break;
                    }
                    workQueue.wait();
                } while (true);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOG.warn("InterruptedException:\n", e);
                return null;
            }
            return frame;
        }
    }

    @Nullable
    private VideoBufferInfo consumeSlot(int id, @NonNull FrameSlot slot, @NonNull ByteBuffer outBuffer) {
        // The reader is recorded first; the copy is skipped for a slot whose delegate read
        // produced no info, and the caller then gets null.
        slot.addId(id);
        if (slot.buffer != null && slot.info != null) {
            ByteBufferUtils.copyInto(slot.buffer, outBuffer);
        }
        VideoBufferInfo info = slot.info;
        synchronized (workQueue) {
            // When this reader was the last registered one still missing, the slot leaves the work
            // queue for the free queue, and the notify wakes a worker waiting for a free slot.
            if (slot.hasAllIds(registeredHashes)) {
                // frame all consumed
                workQueue.remove(slot);
                freeQueue.offer(slot.reset());
                workQueue.notifyAll();
            }
        }
        return info;
    }

    private VideoBufferInfo pullFrame(@NonNull VideoSource source, @NonNull FrameSlot slot) {
        // Asks for the next frame size first so the slot buffer can be grown before reading; a
        // reported size of 4096 with an empty slot allocates a 4096-byte direct buffer, while a
        // smaller later frame reuses it.
        VideoBufferInfo info = delegate.readBufferInfo(source);
        // A null size report leaves the slot as reset; the worker still queues it, and readers
        // take it as a null frame.
        if (info != null) {
            // allocate mem for slot
            if (info.size > slot.getCapacity()) {
                slot.allocateBuffer(info.size);
            }

            ByteBuffer buffer = slot.buffer;
            if (slot.buffer != null) {
                buffer.clear();
                // The frame is read straight into the slot buffer, and its info replaces the info
                // from readBufferInfo.
                info = delegate.readFrame(source, buffer);
                buffer.flip();
                if (info != null && info.size >= 0) {
                    buffer.limit(info.size);
                }
            }

            // Passing the slot's own buffer makes fill skip the copy, so this only stores the info
            // and clears the reader set.
            slot.fill(buffer, info);
        }
        return info;
    }

    /**
     * Scans the whole work queue and returns to the free queue every slot that this reader has
     * taken and every registered reader has taken, waking the worker for each.
     */
    private void recycleOutdated(int id) {
        // recycle the abandoned clientBuffer
        synchronized (workQueue) {

            FrameSlot slot;
            Iterator<FrameSlot> iterator = workQueue.iterator();
            while (iterator.hasNext()) {
                slot = iterator.next();
                // found the abandoned clientBuffer, it has been consumed by the input
                if (slot.containsId(id) && slot.hasAllIds(registeredHashes)) {
                    iterator.remove();
                    freeQueue.offer(slot.reset());
                    workQueue.notifyAll();

                    LOG.trace("recycled the outdated  buffer, id:{}, workQueue:{}, freeQueue:{}", id, workQueue.size(), freeQueue.size());
                }
            }

        }
    }

    /**
     * Drops a closed reader from every queued slot and frees each slot whose ids then cover the
     * remaining readers. With no readers left, containsAll on the empty set is true, so every
     * queued slot returns to the free queue.
     */
    private void releaseHash(int hash) {
        synchronized (workQueue) {
            Iterator<FrameSlot> iterator = workQueue.iterator();
            FrameSlot slot;
            while (iterator.hasNext()) {
                slot = iterator.next();
                slot.ids.remove(hash);
                if (slot.ids.containsAll(registeredHashes)) {
                    // clean all frame ref
                    iterator.remove();
                    freeQueue.offer(slot.reset());
                }
            }

            workQueue.notifyAll();
        }
    }

    /**
     * Synchronized on this; only a call made while no handler exists starts the puller thread, so
     * repeated opens share one worker.
     */
    private synchronized void startWorker() {
        LOG.trace("+");
        if (workHandler != null) {
            return;
        }
        HandlerThread workerThread = new HandlerThread("VideoInputPullerThread");
        workerThread.start();

        // Each MSG_PULL produces at most one frame; readFrame sends one each time a reader finds
        // nothing pending.
        workHandler = new Handler(workerThread.getLooper(), message -> {
            if (message.what != MSG_PULL) {
                return true;
            }

            FrameSlot slot = takeFreeSlot();
            // interrupted while waiting for a free slot
            if (slot == null) {
                // Waking readers lets them re-check their registration and interrupt state instead
                // of waiting for a frame that will not arrive.
                synchronized (workQueue) {
                    workQueue.notifyAll();
                }
                return true;
            }

            pullFrame(null, slot);

            // The slot is appended before the notify, so woken readers find it in findPendingSlot.
            workQueue.offer(slot);
            synchronized (workQueue) {
                workQueue.notifyAll();
            }
            return true;
        });
        LOG.trace("-");
    }

    private synchronized void stopWorker() {
        LOG.info("+");
        if (workHandler == null) {
            LOG.info("-");
            return;
        }
        // Pending pull messages are dropped first, so the looper starts no further pull.
        workHandler.removeCallbacksAndMessages(null);

        Looper looper = workHandler.getLooper();
        Thread thread = looper.getThread();
        looper.quit();
        // retry the join until the worker has ended, restore the interrupt afterwards
        boolean interrupted = false;
        while (true) {
            try {
                // The interrupt releases the worker from its wait in takeFreeSlot, which returns
                // null; the handler then returns and the quit looper lets the thread end so join
                // can return. The finally clears workHandler after every attempt, so readers stop
                // sending messages.
                thread.interrupt();
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("Exception:\n", e);
                interrupted = true;
                continue;
            } finally {
                workHandler = null;
            }
            break;
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        LOG.info("-");
    }

    @Nullable
    @Override
    public VideoFormat getFormat(@NonNull VideoSource source) {
        return delegate.getFormat(source);
    }

    @Nullable
    @Override
    public VideoBufferInfo readBufferInfo(@NonNull VideoSource source) {
        return delegate.readBufferInfo(source);
    }

    @Override
    public synchronized void open(@NonNull VideoSource source) {
        // Readers are keyed by hash code; the delegate is opened only while no reader is
        // registered yet.
        int input = source.hashCode();

        LOG.info("input:{}", input);
        if (registeredHashes.size() == 0) {
            delegate.open(source);
        }
        synchronized (workQueue) {
            registeredHashes.add(input);
        }
        startWorker();
    }

    @Nullable
    @Override
    public VideoBufferInfo readFrame(@NonNull VideoSource source, @NonNull ByteBuffer buffer) {
        final int input = source.hashCode();
        // The workQueue monitor is held for the whole read; wait releases it, letting the worker
        // queue frames and other readers consume them.
        synchronized (workQueue) {
            if (!registeredHashes.contains(input)) {
                // not register yet
                return null;
            }

            VideoBufferInfo info = null;

            // try to recycle the outdated(abandoned) buffer that been holding by this input
            recycleOutdated(input);

            // Checked before requesting a pull, so a frame already queued is served without
            // touching the worker.
            FrameSlot slot = findPendingSlot(input);
            if (slot != null) {
                info = consumeSlot(input, slot, buffer);
            } else {    // wait for new incoming data
                // There is no frame for the current input to process in the pending queue.
                // Notify the background thread to grab a new frame and add it to the tail of the pending queue
                try {
                    // The handler is read once into a local because stopWorker may clear the
                    // field; with no worker, the reader waits until some other event notifies.
                    Handler h = workHandler;
                    if (h != null) {
                        h.sendEmptyMessage(MSG_PULL);
                    }
                } catch (Exception e) {
                    LOG.warn("workHandler obtainMessage exception:\n", e);
                }

                // try to wait for new coming pending frame
                try {
                    // The loop ends on interrupt, when this reader is closed, or when a slot it
                    // has not taken appears; in the first two cases slot stays null and null is
                    // returned.
                    do {
                        // interrupt to release blocked thread
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }

                        // input has been closed, release this reader
                        if (!registeredHashes.contains(input)) {
                            break;
                        }

                        if ((slot = findPendingSlot(input)) != null) {
                            break;
                        }

                        workQueue.wait();
                    } while (true);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    LOG.warn("InterruptedException:\n", e);
                }

                if (slot != null) {
                    info = consumeSlot(input, slot, buffer);
                }
            }
            return info;
        }
    }

    @Override
    public synchronized void close(@NonNull VideoSource source) {
        int input = source.hashCode();
        LOG.info("+, input:{}", input);

        boolean allReleased = false;
        synchronized (workQueue) {
            // Removing the hash under workQueue makes readers waiting for this source leave their
            // loop once woken; releaseHash below sends that notify.
            registeredHashes.remove(input);
            allReleased =  (registeredHashes.size() == 0);
        }

        // close singleton delegate if all input are released
        if (allReleased) {
            // The worker is joined before the delegate is closed, so no pull runs against a closed
            // delegate.
            stopWorker();
            delegate.close(source);
        }

        // release all frame of this input
        releaseHash(input);
        LOG.info("-, input:{}, workQueue:{}, freeQueue:{}", input, workQueue.size(), freeQueue.size());
    }

    @VisibleForTesting
    public int getFreeQueueSize() {
        return freeQueue.size();
    }

    @VisibleForTesting
    public int getQueueSize() {
        return queueSize;
    }

    @VisibleForTesting
    public int getWorkQueueSize() {
        return workQueue.size();
    }
}
