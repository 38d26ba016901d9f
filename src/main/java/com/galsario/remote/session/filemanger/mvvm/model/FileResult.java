/*
 * Generic wrapper that pairs a payload with a lifecycle status and its creation time, used by the
 * repositories to report listing and operation progress. Each static factory fixes one
 * ResourceStatus, and the constructor stamps System.currentTimeMillis.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import java.util.Objects;

/**
 * FileTransferRepository层使用
 */
public class FileResult<T> {

    public final ResourceStatus status;

    public final T data;

    /**
     * Creation time in milliseconds. It is part of equals and hashCode, so two results with equal
     * status and data compare equal only if they were built in the same millisecond. toString
     * leaves it out.
     */
    private final long timestamp;

    private FileResult(ResourceStatus status, T analyticData) {
        this.status = status;
        this.data = analyticData;
        this.timestamp = System.currentTimeMillis();
    }

    public static <T> FileResult<T> cancelled(T data) {
        return new FileResult<>(ResourceStatus.CANCEL, data);
    }

    public static <T> FileResult<T> failed(T data) {
        return new FileResult<>(ResourceStatus.ERROR, data);
    }

    public static <T> FileResult<T> initial(T data) {
        return new FileResult<>(ResourceStatus.INIT, data);
    }

    public static <T> FileResult<T> paused(T data) {
        return new FileResult<>(ResourceStatus.PAUSE, data);
    }

    public static <T> FileResult<T> started(T data) {
        return new FileResult<>(ResourceStatus.START, data);
    }

    public static <T> FileResult<T> succeeded(T data) {
        return new FileResult<>(ResourceStatus.SUCCESS, data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileResult<?> that = (FileResult<?>) o;
        return timestamp == that.timestamp && status == that.status && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, data, timestamp);
    }

    @Override
    public String toString() {
        return "FileListResource{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }

    public enum ResourceStatus {INIT, START, PAUSE, SUCCESS, ERROR, CANCEL}
}
