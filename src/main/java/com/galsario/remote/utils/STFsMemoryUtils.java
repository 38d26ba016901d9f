/*
 * Reports total and available bytes for the system root, data and external storage directories.
 * get builds a FsMemory from fresh StatFs readings of each directory, reading the external one
 * only when it is mounted, so otherwise the external fields stay 0.
 */
package com.galsario.remote.utils;

import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.Keep;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class STFsMemoryUtils {
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Utils");

    /**
     * Plain holder whose public fields are filled by get; every value is a byte count.
     */
    @Keep
    public static class FsMemory {
        public long osTotalSize; // os size
        public long osAvailableSize; // available os size
        public long internalTotalSize; // internal total size
        public long internalAvailableSize; // internal available size
        public long externalTotalSize; // external total size
        public long externalAvailableSize; // available external size

        @Override
        public String toString() {
            return "FsMemory{" +
                    "osTotalSize=" + osTotalSize +
                    ", osAvailableSize=" + osAvailableSize +
                    ", internalTotalSize=" + internalTotalSize +
                    ", internalAvailableSize=" + internalAvailableSize +
                    ", externalTotalSize=" + externalTotalSize +
                    ", externalAvailableSize=" + externalAvailableSize +
                    '}';
        }
    }

    public static FsMemory get() {
        final FsMemory fsMemory = new FsMemory();

        final File fsOsDir = Environment.getRootDirectory();
        fsMemory.osTotalSize = getTotalMemorySize(fsOsDir);
        fsMemory.osAvailableSize = getAvailableMemorySize(fsOsDir);

        final File fsInternalDir = Environment.getDataDirectory();
        fsMemory.internalTotalSize = getTotalMemorySize(fsInternalDir);
        fsMemory.internalAvailableSize = getAvailableMemorySize(fsInternalDir);

        // When external storage is not mounted both external fields keep their default 0.
        if (isExternalMemoryAvailable()) {
            final File fsExternalDir = Environment.getExternalStorageDirectory();
            fsMemory.externalTotalSize = getTotalMemorySize(fsExternalDir);
            fsMemory.externalAvailableSize = getAvailableMemorySize(fsExternalDir);
        }
        return fsMemory;
    }

    public static long getAvailableMemorySize(File dir) {
        if (dir == null) return 0;
        final StatFs fs = new StatFs(dir.getPath());
        // The int block size widens to long before the multiply, so 1,000,000 blocks of 4096 bytes
        // give 4,096,000,000 without int overflow.
        long blockSize = fs.getBlockSize();
        // Counts only blocks free to the app, which can be fewer than all free blocks.
        long availableBlocks = fs.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static long getTotalMemorySize(File dir) {
        if (dir == null) return 0;
        final StatFs fs = new StatFs(dir.getPath());
        long blockSize = fs.getBlockSize();
        long totalBlocks = fs.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static boolean isExternalMemoryAvailable() {
        // Only the read-write mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
