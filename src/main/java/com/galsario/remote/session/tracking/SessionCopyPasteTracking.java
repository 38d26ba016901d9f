package com.galsario.remote.session.tracking;

import com.galsario.remote.tracking.CopyPasteEntry;

/**
 * A lite-weight non-thread safe session clipboard tracking helper, aggregates info about clipboard transactions.
 */
public class SessionCopyPasteTracking {
    private static final int MAX_COUNT = 100;
    private static final long SIZE_LIMIT = 8 * 1024 * 1024; // 8 Mb
    private static final long OVERSIZE_THRESHOLD = SIZE_LIMIT;
    private int localToRemoteCount;
    private int remoteToLocalCount;
    private long localToRemoteSize;
    private long remoteToLocalSize;
    private int hardLimit;
    private int softLimit;

    /**
     * Utility to convert bytes to megabytes (actually mebibytes).
     *
     * @param size size value in bytes
     * @return size value in megabytes (mb)
     */
    public Float bytesToMegabytes(long size) {
        // The first division by 1024 is done in long arithmetic, so the sub-KiB remainder is
        // dropped before the float division. 1,572,864 bytes becomes 1536 and then 1.5f. 1,500
        // bytes becomes 1 and then about 0.00098f.
        return size / 1024 / 1024f;
    }

    /**
     * Update entity data members with current values.
     *
     * @param entry an entity to update
     * @return the same entity
     */
    public CopyPasteEntry applyTo(CopyPasteEntry entry) {
        // Local-to-remote goes to the "1" setters and remote-to-local to the "2" setters. Sizes
        // are reported in MiB, not bytes.
        entry.setCopyPasteCount1(localToRemoteCount);
        entry.setCopyPasteCount2(remoteToLocalCount);
        entry.setTouchDelay1(bytesToMegabytes(localToRemoteSize));
        entry.setTouchDelay2(bytesToMegabytes(remoteToLocalSize));
        entry.setHeaderHeightLevel(hardLimit);
        entry.setHeaderSizeLevel(softLimit);
        return entry;
    }

    /**
     * True after the first recorded transfer in either direction. Hard-limit events alone do not
     * count.
     */
    public boolean hasTransfers() {
        return (localToRemoteCount > 0 || remoteToLocalCount > 0);
    }

    /**
     * The transfer is counted even when size is 0. Sizes are summed with no sign or overflow
     * check.
     */
    public void recordLocalToRemote(long size) {
        localToRemoteCount++;
        localToRemoteSize += size;
        if (size >= OVERSIZE_THRESHOLD) {
            softLimit++;
        }
    }

    public void recordRemoteToLocal(long size) {
        remoteToLocalCount++;
        remoteToLocalSize += size;
        if (size >= OVERSIZE_THRESHOLD) {
            softLimit++;
        }
    }

    public void recordHardLimit() {
        hardLimit++;
    }


    @Override
    public String toString() {
        return "SessionCopyPasteTrackingAgent{" +
                "localToRemoteCount=" + localToRemoteCount +
                ", remoteToLocalCount=" + remoteToLocalCount +
                ", localToRemoteSize=" + localToRemoteSize +
                ", remoteToLocalSize=" + remoteToLocalSize +
                ", hardLimit=" + hardLimit +
                ", softLimit=" + softLimit +
                '}';
    }
}
