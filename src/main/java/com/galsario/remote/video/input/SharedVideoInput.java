/*
 * Shares one delegate VideoSource among several readers by caching recently read frames in a ring
 * of RING_SIZE slots, so that each reader can receive the same frame. open registers a reader and
 * opens the delegate for the first one. readFrame forwards straight to the delegate when only one
 * reader is registered. Otherwise it serves the reader from the ring, reading and caching a fresh
 * frame when the reader has no cached frame left. Each reader keeps its own ring index in a
 * ClientRef, and each cached frame records the hash codes of the readers that already took it;
 * close unregisters a reader and empties the ring once at most one remains.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ringbuffer.RingBuffer;

@Deprecated
public class SharedVideoInput implements VideoSource {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Video");
    public static final int RING_SIZE = 2;

    private final VideoSource delegate;

    private final RingBuffer<CachedFrame> ringBuffer ;
    private final Map<VideoSource, ClientRef> clients = new ConcurrentHashMap<>();

    public SharedVideoInput(VideoSource delegate) {
        this.delegate = delegate;
        this.ringBuffer = new RingBuffer<CachedFrame>(RING_SIZE);
    }

    /**
     * Returns a new heap buffer with the source's capacity, holding the source bytes from 0 to its
     * limit and flipped so it is ready to read; the source is left rewound with its limit
     * unchanged. For a source of capacity 100 and limit 40, the copy has capacity 100, position 0
     * and limit 40.
     */
    public static ByteBuffer copyBuffer(final ByteBuffer buffer) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
        ByteBuffer copy = ByteBuffer.allocate(buffer.capacity());
        buffer.rewind();
        copy.put(buffer);
        buffer.rewind();
        copy.flip();
        return copy;
    }

    /**
     * Clears the target, copies the source bytes from 0 to its limit into it, then flips the
     * target so it reads back exactly those bytes; a BufferOverflowException is thrown when the
     * source limit exceeds the target capacity.
     */
    public static void copyInto(ByteBuffer from, ByteBuffer to) throws BufferOverflowException, IllegalArgumentException, ReadOnlyBufferException {
        from.rewind();
        to.clear();
        to.put(from);
        from.rewind();
        to.flip();
    }

    private static class ClientRef {
        /**
         * Ring index this reader looks at next; readFrame increments it on each cached lookup and
         * decrements it for every reader after a frame is written through the refill path.
         */
        private int refCount = 0;
    }

    private static class CachedFrame {
        private final ByteBuffer buffer;
        /**
         * Hash codes of the readers that already took this frame, kept free of duplicates by
         * addHash.
         */
        private final List<Integer> hashes = new ArrayList<>();

        private VideoBufferInfo info;

        public CachedFrame(@NonNull ByteBuffer buffer, VideoBufferInfo info, int hash) {
            this.buffer = buffer;
            this.info = info;
            addHash(hash);
        }

        public CachedFrame addHash(int hash) {
            if(!hashes.contains(hash)) {
                hashes.add(hash);
            }
            return this;
        }

        public boolean hasHash(int hash) {
            return hashes.contains(hash);
        }

        /**
         * Reuses this frame's own buffer, so the new data must fit the capacity copied when the
         * frame was first cached; the reader list is reset to the one reader supplying the data.
         */
        public void refill(@NonNull ByteBuffer buffer, VideoBufferInfo info, int hash) {
            copyInto(buffer, this.buffer);
            this.info = info;
            hashes.clear();
            addHash(hash);
        }
    }

    /**
     * Prepares the caller's buffer for writing, lets the delegate fill it, then flips it; when the
     * returned info reports a non-negative size, the limit is set to that size so readers see
     * exactly the frame bytes.
     */
    private VideoBufferInfo readFromDelegate(@NonNull VideoSource source, @NonNull ByteBuffer buffer) {
        buffer.clear();
        VideoBufferInfo info = delegate.readFrame(source, buffer);
        buffer.flip();
        if (info != null && info.size >= 0) {
            buffer.limit(info.size);
        }
        return info;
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
    public void open(@NonNull VideoSource source) {
        LOG.trace("input:{}", source);

        synchronized (clients) {
            if (clients.size() == 0) {
                delegate.open(source);
            }

            // Every open stores a fresh ClientRef, so reopening an already registered source
            // resets its ring index to zero.
            ClientRef r = new ClientRef();
            clients.put(source, r);
        }
    }

    @Nullable
    @Override
    public VideoBufferInfo readFrame(@NonNull VideoSource source, @NonNull final ByteBuffer buffer) {
        synchronized (ringBuffer) {

            final ClientRef ref = clients.get(source);
            if (ref == null) {
                LOG.warn("-, input:{}, empty register clients, return", source);
                return null;
            }

            // single client case
            if (clients.size() == 1) {
                return readFromDelegate(source, buffer);
            }

            // Inside cached frames, readers are told apart by hash code only.
            int hash = source.hashCode();
            try {
                // has frame cached for client try to grab from cache queue
                CachedFrame frameRef = ringBuffer.elementAt(ref.refCount++);
                LOG.trace("cnt:{}, ref:{}", ref.refCount, frameRef);
                if (frameRef != null) {
                    if (!frameRef.hasHash(hash)) {
                        frameRef.addHash(hash);
                        // Wakes readers parked in the wait loop below, which wait until the oldest
                        // frame has been taken by every registered reader.
                        ringBuffer.notifyAll();
                        copyInto(frameRef.buffer, buffer);
                        return frameRef.info;
                    } else {
                        // A reader that reaches a frame it already took gets null instead of a
                        // repeat.
                        LOG.warn("-, input:{}, duplicated read, skip", source);
                        return null;
                    }
                }

                // no frame in cache queue
                VideoBufferInfo info = readFromDelegate(source, buffer);
                // The caller keeps its own buffer, so the ring stores a separate copy of it.
                ByteBuffer copy = copyBuffer(buffer);
                // insert frame with just me
                ringBuffer.put(new CachedFrame(copy, info, hash), false);
                return info;
            } catch (IndexOutOfBoundsException e ) {
                // fall into get empty ring frame case
            } catch (InterruptedException e) {
                LOG.warn("-, input:{}, interruptException, skip", source);
                Thread.currentThread().interrupt();
                return null;
            }

            // Reaching here means the ring lookup threw IndexOutOfBoundsException. Before the
            // oldest cached frame is overwritten, the reader blocks until that frame has been
            // taken by as many readers as are registered, the ring is empty, or at most one reader
            // remains; close clears the ring and notifies to release such waiters.
            try {
                while (clients.size() > 1) {
                    CachedFrame bufFrame = ringBuffer.peek();
                    if (bufFrame == null) {
                        // ringBuffer has no filled slot for registered client
                        break;
                    }
                    // oldest frame has been read by every client
                    if (bufFrame.hashes.size() == clients.size()) {
                        break;
                    }
                    ringBuffer.wait();
                }
            } catch (InterruptedException e) {
                LOG.warn("-, input:{}, interruptException, skip", source);
                Thread.currentThread().interrupt();
                return null;
            }

            // No data in shared fifo for this client. Read data into this client's buffer here
            VideoBufferInfo info = readFromDelegate(source, buffer);

            // Then put the data in this client's buffer into shared fifo, marked as read by this client.
            CachedFrame frameRef = ringBuffer.get();
            // The oldest frame is taken with get, refilled in place with this reader's data marked
            // as read by this reader only, then put back.
            if(frameRef != null) {
                frameRef.refill(buffer, info, hash);
                try {
                    ringBuffer.put(frameRef, false);
                } catch (InterruptedException e) {
                    LOG.warn("-, input:{}, interruptException, skip", source);
                    Thread.currentThread().interrupt();
                    return null;
                }
            } else{
                // When get returns null, the delegate data still reaches the caller but is not
                // cached.
                LOG.warn("get ringBuffer exception");
            }
            // shift the read position of every client back by one slot
            synchronized (clients) {
                for (Map.Entry<VideoSource, ClientRef> item : clients.entrySet()) {
                    item.getValue().refCount--;
                }
            }
            return info;
        }
    }


    @Override
    public void close(@NonNull VideoSource source) {
        LOG.trace("+, input:{}", source);

        // The reader is removed before the ring lock is taken, so a reader waiting in readFrame
        // sees the smaller count when notified; the delegate is closed with whichever source
        // closes last.
        clients.remove(source);
        // no more clients, delegate close
        if (clients.size() == 0) {
            delegate.close(source);
        }

        synchronized (ringBuffer) {
            // With one reader left, readFrame forwards straight to the delegate, so cached frames
            // are no longer used; notifyAll releases readers still waiting on the oldest frame.
            if (clients.size() <= 1) {
                ringBuffer.clear();
                ringBuffer.notifyAll();
            }
        }

        LOG.trace("-, input:{}", source);
    }
}
