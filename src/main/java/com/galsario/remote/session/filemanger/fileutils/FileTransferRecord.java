package com.galsario.remote.session.filemanger.fileutils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Progress bookkeeping for one transfer. When type is 0, getSource and getDestination return the
 * fields as given; any other type swaps them.
 */
public class FileTransferRecord implements Serializable {
    public final String             fileId;
    public final FileDescriptor2    source;
    public final FileDescriptor2    destination;
    public final int                type;
    public final long               startTime;
    private int                     state       = 0;
    private long                    progress    = 0;
    private int                     retries     = 0;
    private long                    totalSize;
    private long                    lastCheckpointTime;
    private long                    lastCheckpointProgress;

    public FileTransferRecord(String fileId, FileDescriptor2 source, FileDescriptor2 dest, int type) {
        this.fileId         = fileId;
        this.source         = source;
        this.destination    = dest;
        this.type           = type;
        // Start time is fixed at construction, in epoch milliseconds, and is the first checkpoint.
        this.startTime      = System.currentTimeMillis();
        this.lastCheckpointTime = startTime;
    }

    public int getRetries() {
        return retries;
    }

    public long getSize() {
        return source.size;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getState() {
        return state;
    }

    public FileDescriptor2 getDestination() {
        if (type == 0) {
            return destination;
        } else {
            return source;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileTransferRecord that = (FileTransferRecord) o;
        return type == that.type && state == that.state && progress == that.progress &&
                retries == that.retries && totalSize == that.totalSize &&
                startTime == that.startTime && Objects.equals(fileId, that.fileId) &&
                Objects.equals(source, that.source) && Objects.equals(destination, that.destination);
    }

    /**
     * Uses source.size, not totalSize. Zero size returns 0 instead of dividing by zero; 512 of
     * 2048 gives 0.25.
     */
    public float getProgressRatio() {
        if (source.size == 0) {
            return 0f;
        } else {
            return 1f * progress / source.size;
        }
    }

    public long getProgress() {
        return progress;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileId, source, destination, type, state, progress, retries, totalSize, startTime);
    }

    public FileDescriptor2 getSource() {
        if (type == 0) {
            return source;
        } else {
            return destination;
        }
    }

    public long getLastCheckpointProgress() {
        return lastCheckpointProgress;
    }

    public long getLastCheckpointTime() {
        return lastCheckpointTime;
    }

    public FileTransferRecord setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public FileTransferRecord setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
        return this;
    }

    public FileTransferRecord setProgress(long progress) {
        this.progress = progress;
        return this;
    }

    /**
     * Snapshots the current progress, so call it after setProgress to record the latest value.
     */
    public void updateCheckpoint(long lastCheckpointTime) {
        this.lastCheckpointTime = lastCheckpointTime;
        this.lastCheckpointProgress = progress;
    }

    @Override
    public String toString() {
        return "FileTransferRecord{" +
                "fileId='" + fileId + '\'' +
                ", dest=" + destination +
                ", type=" + type +
                ", progress=" + progress +
                '}';
    }
}
