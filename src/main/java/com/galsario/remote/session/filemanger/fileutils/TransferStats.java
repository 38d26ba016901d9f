package com.galsario.remote.session.filemanger.fileutils;

import com.galsario.remote.session.filemanger.mvvm.model.FileResult;

import java.util.ArrayList;
import java.util.List;

public class TransferStats {

    public static int countSucceeded(FileResult<FileTransferRecord>[] fileResults) {
        if (null == fileResults) return 0;
        int count = 0;
        for(FileResult<FileTransferRecord> fr : fileResults) {
            if (FileResult.ResourceStatus.SUCCESS == fr.status) {
                count++;
            }
        }
        return count;
    }

    /**
     * Percent over all records, e.g. 50 of 200 bytes gives 25. Any result below 1, including a
     * zero total, is raised to 1 (0.1 becomes 1). The result is not capped at 100. A null array
     * returns 0, not 1.
     */
    public static float percentComplete(FileTransferRecord[] records) {
        if (null == records) return 0;
        long totalSize = totalSize(records);
        long totalProgress = totalProgress(records);
        float percent = 0;
        if (totalSize != 0) {
            percent = 100f * totalProgress / totalSize;
        }
        if (percent < 1f) percent = 1f;
        return percent;
    }

    public static int countErrorOrStarted(FileResult<FileTransferRecord>[] fileResults) {
        if (null == fileResults) return 0;
        int count = 0;
        for(FileResult<FileTransferRecord> fr : fileResults) {
            // Started transfers count with errors as not finished.
            if (FileResult.ResourceStatus.ERROR == fr.status || FileResult.ResourceStatus.START == fr.status) {
                count++;
            }
        }
        return count;
    }

    public static long totalProgress(FileTransferRecord[] records) {
        if (null == records) return 0;
        long progress = 0;
        for (FileTransferRecord record : records) {
            progress += record.getProgress();
        }
        return progress;
    }

    public static List<FileTransferRecord> selectErrorOrStarted(FileResult<FileTransferRecord>[] fileResults) {
        if (null == fileResults) return null;
        List<FileTransferRecord> result = new ArrayList<>();
        for (FileResult<FileTransferRecord> fr : fileResults) {
            if (FileResult.ResourceStatus.ERROR == fr.status || FileResult.ResourceStatus.START == fr.status) {
                result.add(fr.data);
            }
        }
        return result;
    }

    public static List<FileTransferRecord> selectNotCancelled(FileResult<FileTransferRecord>[] fileResults) {
        if (null == fileResults) return null;
        List<FileTransferRecord> result = new ArrayList<>();
        for (FileResult<FileTransferRecord> fr : fileResults) {
            // Everything except CANCEL is kept, including errors and unfinished transfers.
            if (FileResult.ResourceStatus.CANCEL != fr.status) {
                result.add(fr.data);
            }
        }
        return result;
    }

    public static long totalSize(FileTransferRecord[] records) {
        if (null == records) return 0;
        long totalSize = 0;
        for (FileTransferRecord record : records) {
            // Sums source.size, the same field getProgressRatio divides by.
            totalSize += record.source.size;
        }
        return totalSize;
    }

    /**
     * Unlike the other helpers, this one has no null check; fileResults must be non-null.
     */
    public static boolean hasError(FileResult<FileTransferRecord>[] fileResults) {
        for (FileResult<FileTransferRecord> fr : fileResults) {
            if (FileResult.ResourceStatus.ERROR == fr.status) {
                return true;
            }
        }
        return false;
    }
}
