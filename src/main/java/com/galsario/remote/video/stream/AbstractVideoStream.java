/*
 * Base video stream that holds a session id, a stream id, a name built from both, and a
 * paused/running status. Every sink, lifecycle and frame method here is an empty no-op, and
 * getSink returns null, so subclasses override only the parts they need. Subclasses read the
 * status through hasStatus and change it through updateStatus.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

public class AbstractVideoStream implements VideoStream {
    protected final long sessionId;
    protected final int id;
    protected final String name;

    /**
     * Starts PAUSED and changes only through updateStatus.
     */
    private int status = StatusValues.PAUSED;

    public AbstractVideoStream(final long sessionId, final int vid) {
        this.sessionId = sessionId;
        this.id = vid;
        // Session 7 with stream 2 gives the name "VideoStreamSink-7-2", which subclasses use as a
        // log prefix.
        this.name = "VideoStreamSink-" + sessionId + "-" + vid;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    protected boolean hasStatus(final int status) {
        return this.status == status;
    }

    /**
     * Returns true only when the value really changes, so callers can skip side effects when the
     * same status is written again.
     */
    protected boolean updateStatus(final int status) {
        if (this.status != status) {
            this.status = status;
            return true;
        }
        return false;
    }

    /**
     * Returns null because this base class keeps no sinks.
     */
    @Override
    public @Nullable VideoSink getSink(String uid) {
        return null;
    }

    @Override
    public void addSink(String uid, VideoSink sink) {
    }

    @Override
    public void removeSink(String uid) {
    }

    @Override
    public void addActiveSink(VideoSink sink) {
    }

    @Override
    public void removeActiveSink(VideoSink sink) {
    }

    @Override
    public void start() {
    }

    @Override
    public void sendToken() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public void onBuffer(int streamId, @NonNull VideoBufferInfo info, ByteBuffer buffer) {
    }

    @Override
    public void onFormat(int streamId, @NonNull VideoFormat format) {
    }
}
