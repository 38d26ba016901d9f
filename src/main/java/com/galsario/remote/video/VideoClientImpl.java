/*
 * Routes incoming format and buffer events to one VideoStream per video id and fans stream status
 * out to registered callbacks. onFormat and onBuffer look up the stream for a vid, or create it,
 * under the clients lock, then hand the call to it either directly or through a single-thread
 * executor. In async mode calls for all vids therefore run in submission order on one thread.
 * Streams report status and pending ids back through the callback built in the constructor, and a
 * pending id that arrives while no callback is registered is kept and replayed to the next
 * addCallback.
 */
package com.galsario.remote.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.video.stream.StreamStatus;
import com.galsario.remote.video.stream.VideoStream;
import com.galsario.remote.video.stream.impl.DefaultVideoStream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoClientImpl implements VideoClient {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private final JNILib2 jniClient;
    /**
     * Keyed by vid; insertion order is the order in which streams are replayed to a newly added
     * callback. Guarded by its own monitor, separate from the lock on this that guards the
     * callback list.
     */
    private final LinkedHashMap<Integer, VideoStream> clients = new LinkedHashMap<>();
    /**
     * Guarded by the lock on this; dispatch copies it under that lock and calls out after
     * releasing it, so callbacks added or removed during a dispatch do not change the pass already
     * running.
     */
    private final Vector<VideoClientCallback> callbacks = new Vector<>();
    @Deprecated
    private final VideoIdSet idSet = new VideoIdSetImpl();
    private final long sessionId;
    /**
     * Null unless async was requested; with a single thread, format and buffer calls keep their
     * submission order.
     */
    private final ExecutorService executor;

    @NonNull
    private VideoStream.VideoStreamFactory streamSinkFactory;
    /**
     * Read by every stream's reset condition through getCount; stays 1 until setConcurrentClients
     * changes it.
     */
    private long concurrentClientCount = 1;
    /**
     * Holds at most one vid that went pending while no callback was registered; a later one
     * overwrites it. Guarded by pendingLock.
     */
    private Integer pendingVid = null;
    private final Object pendingLock = new Object();
    /**
     * True when the last display choice was -2; every stream's reset condition reads it through
     * isPending.
     */
    private boolean noVideoMode;

    private final ClientDispatcher dispatcher = new ClientDispatcher() {
        @Override
        public void dispatchStatus(int vid, int status) {
            logger.trace("vid:{}, status:{}", vid, status);

            final Object[] all;
            synchronized (VideoClientImpl.this) {
                all = callbacks.toArray();
            }
            // Walks the copy from the end, so the most recently added callback hears first.
            for (int i = all.length - 1; i >= 0; --i) {
                ((VideoClientCallback) all[i]).onStatus(vid, status);
            }
        }

        @Override
        public boolean dispatchPending(int vid) {
            final Object[] all;
            synchronized (VideoClientImpl.this) {
                all = callbacks.toArray();
            }
            for (int i = all.length - 1; i >= 0; --i) {
                ((VideoClientCallback) all[i]).onPending(vid);
            }
            // Tells the caller whether anyone heard the event; false means the vid has to be kept
            // for later.
            return all.length > 0;
        }

    };

    interface ClientDispatcher {
        void dispatchStatus(int vid, int status);

        boolean dispatchPending(int vid);
    }


    public VideoClientImpl(long sessionId, JNILib2 jniClient, boolean async) {
        this.jniClient = jniClient;
        this.sessionId = sessionId;
        this.streamSinkFactory = new StreamSinkFactory(sessionId, this.jniClient, new VideoClientCallback() {
            @Override
            public void onStatus(int vid, int status) {
                logger.info("VideoClient onVideoStream vid:{}, status:{}({})",
                        vid,
                        StreamStatus.toName(status),
                        status);

                dispatcher.dispatchStatus(vid, status);
            }

            @Override
            public void onPending(int vid) {
                // Dispatch and store run under pendingLock, the same lock addCallback holds while
                // it replays and clears the saved vid.
                synchronized (pendingLock) {
                    if (!dispatcher.dispatchPending(vid)) {
                        VideoClientImpl.this.pendingVid = vid;
                    }
                }
            }
        }, new ResetCondition.ResetSource() {
            @Override
            public boolean isPending() {
                return noVideoMode;
            }

            @Override
            public long getCount() {
                return VideoClientImpl.this.concurrentClientCount;
            }
        });

        if (jniClient == null) {
            throw new IllegalArgumentException("VideoJniClientBridger's jniClient should not null");
        }

        if (async) {
            this.executor = Executors.newSingleThreadExecutor();
        } else {
            this.executor = null;
        }
    }

    @Override
    public void open() {
        logger.trace("");
        jniClient.registerVideoClient(sessionId);
    }

    @Override
    public void setOption(int optionId) {
        jniClient.orderVideoToken(sessionId, optionId);
    }

    @Override
    public void addCallback(@Nullable VideoClientCallback callback) {
        // A null callback is ignored, as in removeCallback.
        if (callback == null) {
            return;
        }
        synchronized (this) {
            // Adding the same callback twice keeps one entry, but the replay below still runs for
            // it again.
            if (!callbacks.contains(callback)) {
                callbacks.addElement(callback);
            }
        }

        // Replays the current status of every known stream to this callback alone, in vid
        // insertion order, so a late subscriber catches up.
        synchronized (clients) {
            for (Map.Entry<Integer, VideoStream> entry : clients.entrySet()) {
                callback.onStatus(entry.getKey(), entry.getValue().getStatus());
            }
        }

        // A vid saved while nobody listened goes to the first callback added afterwards and is
        // then cleared, so it is delivered once.
        synchronized (pendingLock) {
            if (pendingVid != null) {
                callback.onPending(pendingVid);
                logger.info("VideoClient register callback and resume last pendingVid:{}", this.pendingVid);
                pendingVid = null;
            }
        }
    }

    @Nullable
    @Override
    public VideoStream getStream(int vid) {
        // Null for a vid that has had no format or buffer yet, since only onFormat and onBuffer
        // create streams.
        synchronized (clients) {
            return clients.get(vid);
        }
    }

    @Override
    public void removeCallback(@Nullable VideoClientCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (this) {
            callbacks.removeElement(callback);
        }
    }

    @Override
    public void close() {
        logger.trace("+");
        // Unregisters before closing streams. Only Closeable streams are closed; an IOException is
        // logged and the rest still close. Streams stay in the map. With async, the executor is
        // then shut down; calls already queued still run.
        jniClient.unregisterVideoClient(sessionId);
        // getClients returns a copy, so the streams are closed without holding the clients lock.
        for (VideoStream client : getClients()) {
            if (client instanceof Closeable) {
                try {
                    ((Closeable) client).close();
                } catch (IOException e) {
                    logger.error("Exception on close:\n", e);
                }
            }
        }
        if (executor != null) {
            executor.shutdown();
        }
        logger.trace("-");
    }

    @Override
    public void setDisplayIds(int[] dispIds, int dispIdsCount, int displayListOption) {
        jniClient.switchDisplays(sessionId, dispIds, dispIdsCount, displayListOption);
        // -2 selects the mode without video
        noVideoMode = -2 == displayListOption;
    }

    public List<VideoStream> getClients() {
        synchronized (clients) {
            // Returns a copy, so callers can iterate while new streams are being added.
            return new ArrayList<>(clients.values());
        }
    }

    @Override
    public void requestDisplay(int dispId) {
        logger.trace("dispId:{}", dispId);
        // Sends the display request as a session command carrying dispId; as in setDisplayIds, a
        // value of -2 turns no-video mode on and any other value turns it off.
        SessionCmdBean sessionCmdBean = new SessionCmdBean();
        sessionCmdBean
                .setPluginId((short) 0)
                .setMsgType((short) 23)
                .setLparam(dispId)
                .setWparam(5);
        jniClient.sendSessionCmd(sessionId, sessionCmdBean);
        noVideoMode = -2 == dispId;
    }

    public void setStreamSinkFactory(@NonNull VideoStream.VideoStreamFactory factory) {
        // Only streams created after this call use the new factory; streams already in the map
        // keep theirs.
        this.streamSinkFactory = factory;
    }

    private static class StreamSinkFactory implements VideoStream.VideoStreamFactory {
        private final long sessionId;
        private final JNILib2 jniClient;
        private final VideoClientCallback callback;
        private final ResetCondition.ResetSource flowControl;

        public StreamSinkFactory(long sessionId, JNILib2 jniClient, VideoClientCallback callback, ResetCondition.ResetSource flowControl) {
            this.sessionId = sessionId;
            this.jniClient = jniClient;
            this.callback = callback;
            this.flowControl = flowControl;
        }

        @Override
        public VideoStream create(int vid) {
            // Every stream shares the one status callback and gets its own ResetConditionImpl over
            // the shared reset source.
            return new DefaultVideoStream(sessionId, vid, jniClient, callback, new ResetConditionImpl(this.flowControl));
        }
    }

    /**
     * @param size how many clients support in concurrent
     */
    @Override
    public void setConcurrentClients(final long size) {
        logger.info("VideoClientJniBridger concurrent client cnt:{}", size);
        // Takes effect through the reset source's getCount; no stream is told about the change.
        concurrentClientCount = size;
    }

    @Override
    public void onFormat(int vid, @NonNull VideoFormat videoFormat) {
        logger.trace("+, vid:{}, format:{}", vid, videoFormat);

        final VideoStream videoStream;
        // Look-up and creation share one critical section, so two calls for the same new vid
        // create only one stream.
        synchronized (clients) {
            VideoStream client = this.clients.get(vid);
            if (client == null) {
                VideoStream sink = streamSinkFactory.create(vid);
                this.clients.put(vid, sink);
                videoStream = sink;

                logger.info("create VideoStreamSinkClient-{}", vid);
                // A new stream is stopped before it gets its first format; onBuffer does the same.
                videoStream.stop();
            } else {
                videoStream = client;
            }
        }

        // Delivered outside the clients lock; in async mode the same VideoFormat object is used
        // later on the executor thread, so the caller must not change it after this call.
        if (executor != null) {
            VideoStream finalVideoStream = videoStream;
            executor.submit(() -> {
                finalVideoStream.onFormat(vid, videoFormat);
            });
        } else {
            videoStream.onFormat(vid, videoFormat);
        }
        logger.trace("-");
    }

    @Override
    public void onBuffer(int vid, @NonNull VideoBufferInfo videoBufferInfo, @NonNull ByteBuffer buffer) {
        VideoStream videoStream;
        // Same look-up-or-create as onFormat, so a buffer that arrives before any format still
        // gets a stream.
        synchronized (clients) {
            VideoStream client = this.clients.get(vid);
            if (client == null) {
                VideoStream sink = this.streamSinkFactory.create(vid);
                this.clients.put(vid, sink);
                videoStream = sink;
                logger.info("create VideoStreamSinkClient-{}", vid);
                videoStream.stop();
            } else {
                videoStream = client;
            }
        }

        if (executor != null) {
            VideoStream finalVideoStream = videoStream;
            executor.submit(() -> {
                finalVideoStream.onBuffer(vid, videoBufferInfo, buffer);
                // Rewinds to position 0 after the stream used it. In async mode this runs after
                // onBuffer returns, so the caller must keep the buffer contents until then.
                buffer.rewind();
            });
        } else {
            // In sync mode the rewind runs on the caller's thread as soon as the stream returns.
            videoStream.onBuffer(vid, videoBufferInfo, buffer);
            buffer.rewind();
        }
    }

    @Override
    public void setDisplayOption(int displayOption) {
        jniClient.setDisplayOption(sessionId, displayOption);
    }

    @Override
    @Deprecated
    public VideoIdSet getIdSet() {
        return idSet;
    }

}
