/*
 * Wraps a file transfer result together with a file name and a selection flag. It derives status,
 * display name, size, speed and time left from the record inside. Tasks sort by start time, newest
 * first. Equality and hash include the selection flag, so changing the selection changes both.
 */
package com.galsario.file;

import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferTask implements Serializable, Comparable<TransferTask> {
    private Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private boolean selected;
    public final String fileName;
    public final FileResult<FileTransferRecord> model;

    public TransferTask(String fileName, FileResult<FileTransferRecord> result) {
        this.fileName = fileName;
        this.model = result;
    }

    /**
     * Bytes per millisecond since the last checkpoint; e.g. 5000 bytes gained over 1000 ms gives
     * 5.0. With zero elapsed time, float division gives Infinity or NaN instead of throwing.
     */
    public float getSpeed() {
        long difTime = System.currentTimeMillis() - model.data.getLastCheckpointTime();
        return (model.data.getProgress() - model.data.getLastCheckpointProgress()) * 1.0f / difTime;
    }

    @Override
    public int compareTo(TransferTask other) {
        // Arguments reversed, so later start times sort first.
        return Long.compare(other.getPriority(), getPriority());
    }

    public long getPriority() {
        return model.data.startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferTask item = (TransferTask) o;
        return selected == item.selected && Objects.equals(model, item.model) && Objects.equals(fileName, item.fileName);
    }

    public long getSize() {
        return model.data.getTotalSize();
    }

    @Override
    public int hashCode() {
        return Objects.hash(selected, model, fileName);
    }

    public String getStatusText() {
        return model.data.destination.path;
    }

    public boolean isError() {
        return model.status == FileResult.ResourceStatus.ERROR;
    }

    public boolean isSuccess() {
        return model.status == FileResult.ResourceStatus.SUCCESS;
    }

    public boolean isPaused() {
        return model.status == FileResult.ResourceStatus.PAUSE;
    }

    public String name() {
        // Type 1 marks a cloud transfer, whose name comes from the source rather than the
        // destination.
        if (isCloud()) {
            return model.data.source.aliasName;
        } else {
            return model.data.destination.aliasName;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isStarted() {
        return model.status == FileResult.ResourceStatus.START;
    }

    public boolean isCloud() {
        return model.data.type == 1;
    }

    public boolean isInit() {
        return model.status == FileResult.ResourceStatus.INIT;
    }

    /**
     * Divides the remaining bytes by bytes per millisecond, then converts to seconds; e.g. 10000
     * bytes left at 5.0 gives 2000 ms, so 2. At zero speed it returns Integer.MAX_VALUE instead of
     * dividing.
     */
    public long getRemainingSeconds() {
        float speed = getSpeed();
        if (speed == 0) {
            return Integer.MAX_VALUE;
        }
        long msRemaining = (long) ((model.data.getSize() - model.data.getProgress()) / speed);
        return (int) (msRemaining / 1000);
    }

    public long getTransferred() {
        return model.data.getProgress();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getLength() {
        return model.data.source.size;
    }
}
