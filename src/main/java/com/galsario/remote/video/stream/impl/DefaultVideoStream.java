/*
 * Fans the video callbacks of one stream out to sinks and keeps the native library supplied with
 * token orders. onFormat and onBuffer copy the active and frame sink lists under the activeSinks
 * lock, then deliver outside it. The last format is kept so that sinks activated later receive it.
 * While no active sink exists, frames are copied and queued if the status is RUNNING; otherwise
 * the listener gets onPending. The internal tokenSink sees every buffer and either orders the next
 * token at once or counts it until addActiveSink replays the count.
 */
package com.galsario.remote.video.stream.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.video.ResetCondition;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoClient.VideoClientCallback;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.stream.AbstractVideoStream;
import com.galsario.remote.video.stream.StreamStatus;
import com.galsario.remote.video.stream.VideoSink;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closeable so that close() can close keyed sinks that are themselves Closeable; clearing the
 * lists is left to release().
 */
public class DefaultVideoStream extends AbstractVideoStream implements Closeable {
    private final Logger log = LoggerFactory.getLogger("ST-Video");

    private final JNILib2 lib;
    /**
     * Sinks registered by uid; this class looks them up and closes them but never sends them
     * frames.
     */
    private final ConcurrentHashMap<String, VideoSink> sinksByKey = new ConcurrentHashMap<>();
    /**
     * Sinks that get every format and buffer whether or not any sink is active; tokenSink is added
     * at construction.
     */
    private final Vector<VideoSink> frameSinks = new Vector<>();
    /**
     * Sinks that receive frames. Its monitor also guards pendingTokens and the copying of
     * frameSinks, and its size is passed to the controller.
     */
    private final Vector<VideoSink> activeSinks = new Vector<>();
    private final VideoClientCallback listener;
    private final ResetCondition controller;

    /**
     * Last format received, replayed to each newly active sink.
     */
    private @Nullable VideoFormat format;

    /**
     * Tokens not yet ordered; read and written under the activeSinks lock.
     */
    private int pendingTokens = 0;
    // Orders the next video token for each frame, or counts it as pending
    private final VideoSink tokenSink = new VideoSink() {
        @Override
        public void onFormat(int streamId, @NonNull VideoFormat format) {
        }

        @Override
        public void onBuffer(int streamId, @NonNull VideoBufferInfo info, ByteBuffer buffer) {
            // If the controller reports that a reset is needed, the token is ordered right away;
            // otherwise it is counted for addActiveSink.
            if (controller.needsReset()) {
                sendToken();
            } else {
                synchronized (activeSinks) {
                    pendingTokens += 1;
                    log.debug("[{}] Pending video token, cnt:{}", name, pendingTokens);
                }
            }
        }
    };
    /**
     * Copies of frames that arrived while RUNNING with no active sink. They are replayed by the
     * next buffer that finds an active sink, and no lock guards them.
     */
    private final List<PendingFrame> pendingFrames = new ArrayList<>();

    public DefaultVideoStream(final long sessionId, final int vid, final JNILib2 lib, final VideoClientCallback listener, final ResetCondition frameController) {
        super(sessionId, vid);

        log.trace("vid:{}", vid);
        this.lib = lib;
        this.listener = listener;
        this.controller = frameController;

        // Registered first so that token handling runs on every buffer from the start.
        addFrameSink(tokenSink);
    }

    private void addFrameSink(VideoSink sink) {
        // Vector.contains compares with equals, so the same sink is never added twice.
        if (frameSinks.contains(sink)) return;
        frameSinks.addElement(sink);
    }

    private void removeFrameSink(VideoSink sink) {
        frameSinks.removeElement(sink);
    }

    @Override
    public void release() {
        // Clears all three sink lists but leaves format, pendingTokens, pendingFrames and status
        // unchanged.
        log.debug("[{}] finalizee", name);
        sinksByKey.clear();
        frameSinks.clear();
        activeSinks.clear();
    }

    @Override
    public void sendToken() {
        // No token is ordered when lib is null.
        if (lib != null) {
            lib.orderVideoToken(sessionId, id);
        }
    }

    @Override
    protected boolean updateStatus(int status) {
        // listener.onStatus fires only on a real change, such as PAUSED to RUNNING, and not when
        // RUNNING is written again.
        final boolean statusChanged = super.updateStatus(status);
        if (statusChanged) {
            log.debug("[{}] setStatus {}({})", name, StreamStatus.toName(status), status);
            if (listener != null) {
                listener.onStatus(id, status);
            }
        }
        return statusChanged;
    }

    @Override
    public void close() {
        log.trace("+");

        Collection<VideoSink> sinks;
        // Copies the values under the lock, then closes the sinks without holding it.
        synchronized (sinksByKey) {
            sinks = new ArrayList<>(sinksByKey.values());
        }

        for (VideoSink sink : sinks) {
            // Only Closeable sinks are closed; an IOException is logged and the remaining sinks
            // are still closed.
            if (sink instanceof Closeable) {
                try {
                    ((Closeable) sink).close();
                } catch (IOException e) {
                    log.error("Exception on close:\n", e);
                }
            }
        }

        log.trace("-");
    }

    @Override
    public void start() {
        log.trace("");

        if (lib != null) {
            // Requests an IDR frame for this stream; skipped when lib is null.
            lib.requestVideoIdr(sessionId, id);
        }
    }

    @Override
    public void addActiveSink(VideoSink sink) {
        log.debug("[{}] ACTIVE, sink:{}", name, sink);
        synchronized (activeSinks) {
            if (!activeSinks.contains(sink)) {
                activeSinks.add(sink);
                // The controller gets the new active count, for example 1 after the first sink.
                controller.setVid(activeSinks.size());
                log.trace("active sink size:{}, pending token cnt:{}, sink:{}", activeSinks.size(), pendingTokens, sink);

                final VideoFormat format = this.format;
                // Gives a late sink the current format before any buffer reaches it.
                if (format != null) {
                    log.info("[{}] Restore pending format:{}", name, format);
                    sink.onFormat(id, format);
                }

                // Requests an IDR on every activation, even when no tokens are pending.
                start();

                // Replays the tokens counted while inactive. With 3 pending, this makes one more
                // start() and then three sendToken() calls, and the count is reset to 0.
                if (pendingTokens > 0) {
                    for (int i = 0; i < pendingTokens; i++) {
                        if (i == 0) {
                            start();
                        }
                        sendToken();
                    }
                    log.debug("[{}] Clear pending token, cnt:{}", name, pendingTokens);
                    pendingTokens = 0;
                }

                // RUNNING is set after the format and tokens are handled; the listener is told
                // only if the status changed.
                updateStatus(StatusValues.RUNNING);
            } else {
                log.debug("[{}] already activated sink", name);
            }
        }
    }

    @Override
    public void removeActiveSink(VideoSink sink) {
        log.debug("[{}] DEACTIVATE, sink:{}", name, sink);
        synchronized (activeSinks) {
            // Removing a sink that is not present still reports the count to the controller again.
            activeSinks.remove(sink);
            controller.setVid(activeSinks.size());
            log.trace("external sink size:{}", activeSinks.size());

            // Only removing the last active sink pauses the stream.
            if (activeSinks.isEmpty()) {
                updateStatus(StatusValues.PAUSED);
            }
        }
    }

    @Override
    public void stop() {
        // Reports PAUSED to the listener on every call but does not change the stored status.
        super.stop();
        if (listener != null) {
            listener.onStatus(id, StatusValues.PAUSED);
        }
    }

    @Override
    public @Nullable VideoSink getSink(String uid) {
        return sinksByKey.get(uid);
    }

    @Override
    public void onFormat(final int streamId, @NonNull VideoFormat format) {
        log.trace("+, vid:{}, format:{}", streamId, format);

        final Object[] sinks;
        final Object[] tempFrameSinks;
        // Copies both lists under one lock so that delivery does not hold it.
        synchronized (activeSinks) {
            sinks = activeSinks.toArray();
            tempFrameSinks = frameSinks.toArray();
        }

        // Active sinks get the format first, then frame sinks such as tokenSink.
        for (Object s : sinks) {
            VideoSink sink = (VideoSink) s;
            sink.onFormat(streamId, format);
        }

        for (Object s : tempFrameSinks) {
            VideoSink sink = (VideoSink) s;
            sink.onFormat(streamId, format);
        }

        // Stores the format for later active sinks only when it differs from the one already held.
        if (!ObjectsExt.nullSafeEquals(this.format, format)) {
            this.format = format;
        }

        log.trace("-");
    }

    @Override
    public void addSink(String uid, VideoSink sink) {
        log.debug("[{}] ADD, key:{}, sink:{}", name, uid, sink);
        synchronized (sinksByKey) {
            // The first sink registered for a uid stays; a later add with the same uid is ignored
            // rather than replacing it.
            if (!sinksByKey.containsKey(uid)) {
                sinksByKey.put(uid, sink);
                log.trace("external sink size:{}, pending token cnt:{}, sink:{}", sinksByKey.size(), pendingTokens, sink);
            }
        }
    }

    @Override
    public void onBuffer(final int streamId, @NonNull final VideoBufferInfo info, final ByteBuffer buffer) {
        // Logs only the first six frames, indices 0 to 5.
        if (loggedFrames < 6) {
            log.info("[{}] onBuffer, video frame[{}], length:{}", name, loggedFrames, info.size);
            loggedFrames++;
        }
        final Object[] sinks;
        final Object[] tempFrameSinks;
        synchronized (activeSinks) {
            sinks = activeSinks.toArray();
            tempFrameSinks = frameSinks.toArray();
        }

        if (sinks.length > 0) {
            // Queued frames go out in arrival order before the current one, so active sinks see
            // frames in sequence.
            if (!pendingFrames.isEmpty()) {
                log.info("[{}}] Restore pending frame, cnt:{}", name, pendingFrames.size());
                for (PendingFrame pendingFrame : pendingFrames) {
                    for (Object s : sinks) {
                        VideoSink sink = (VideoSink) s;
                        sink.onBuffer(pendingFrame.streamId, pendingFrame.info, pendingFrame.buffer);
                        // Rewinds after each sink so the next sink reads the copy from the start.
                        pendingFrame.buffer.rewind();
                    }
                }
                pendingFrames.clear();
            }

            for (Object s : sinks) {
                VideoSink sink = (VideoSink) s;
                sink.onBuffer(streamId, info, buffer);
                // Rewinds after each sink so the next one gets the buffer from position 0.
                buffer.rewind();
            }
        } else {
            // While RUNNING, a copy of the frame is kept; otherwise the frame is dropped and the
            // listener only gets onPending.
            if (hasStatus(StatusValues.RUNNING)) {
                pendingFrames.add(new PendingFrame(streamId, info, buffer));
                log.warn("[{}] Pending video frame, cnt:{}", name, pendingFrames.size());
            } else {
                if (listener != null) {
                    listener.onPending(streamId);
                }
            }
        }

        // Frame sinks, including tokenSink, get every buffer, so one token is ordered or counted
        // per frame.
        for (Object s : tempFrameSinks) {
            VideoSink sink = (VideoSink) s;
            sink.onBuffer(streamId, info, buffer);
            buffer.rewind();
        }
    }

    @Override
    public void removeSink(String uid) {
        log.debug("[{}] REMOVE, key:{}", name, uid);
        synchronized (sinksByKey) {
            sinksByKey.remove(uid);
        }
    }

    /**
     * Counts the frames logged at info level, up to six.
     */
    private int loggedFrames = 0;

    /**
     * Holds a private direct copy of a frame until an active sink appears.
     */
    private static class PendingFrame {
        private int streamId;
        @NonNull
        private VideoBufferInfo info;
        @NonNull
        private ByteBuffer buffer;

        public PendingFrame(int streamId, @NonNull VideoBufferInfo info, @NonNull ByteBuffer buffer) {
            this.streamId = streamId;
            this.info = info;
            this.buffer = copyBuffer(buffer);
        }

        private static ByteBuffer copyBuffer(ByteBuffer original) {
            if (original == null) {
                return null;
            }
            // Sized by capacity; rewind moves the position to 0 and keeps the limit, so the bytes
            // from 0 to the limit are copied. For example, capacity 100 with limit 60 copies 60
            // bytes, and flip leaves the clone with limit 60.
            ByteBuffer clone = ByteBuffer.allocateDirect(original.capacity());
            original.rewind();
            clone.clear();
            clone.put(original);
            // Rewinds the source again so the caller can still read it from the start.
            original.rewind();
            clone.flip();
            return clone;
        }
    }
}
