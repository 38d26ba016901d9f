/*
 * Stores media as plain files at the given filesystem path and ignores the type and relativePath
 * arguments. createMedia makes the parent directories, then opens the file read-write, creating or
 * truncating it. The caller later passes that descriptor to close. deleteMedia removes the file
 * directly.
 */
package app.storage;

import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyStorageClient implements MediaStorageClient {
    private final Logger logger = LoggerFactory.getLogger("ST-Storage");

    /**
     * A path with no parent counts as success. Otherwise it tries mkdirs and then checks exists,
     * because mkdirs returns false when the directory is already there, and that case must also
     * count as success.
     */
    public static boolean ensureParentDir(File filename) {
        File parentDir = filename.getParentFile();
        if (parentDir == null) {
            return true;
        } else {
            parentDir.mkdirs();
            return parentDir.exists();
        }
    }

    @Override
    public void close(@Nullable ParcelFileDescriptor pfd) {
        if (pfd != null) {
            try {
                pfd.close();
                logger.trace("fd valid:{}", pfd.getFileDescriptor().valid());
            } catch (IOException e) {
                logger.warn("Exception:\n", e);
            }
        }
    }

    @Override
    public ParcelFileDescriptor createMedia(int type, String outputPath, String relativePath) {
        if (StringUtils.isEmpty(outputPath)) {
            return null;
        }

        File output = new File(outputPath);
        // The result is ignored here. If the directory could not be made, open throws
        // FileNotFoundException and the method returns null.
        ensureParentDir(output);
        try {
            // MODE_TRUNCATE empties any existing file at this path, so old bytes cannot remain
            // past the end of the new data.
            final ParcelFileDescriptor fd = ParcelFileDescriptor.open(
                    output,
                    ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE
            );
            logger.info("createMedia fd:{} in legacy, valid:{}", fd, fd.getFileDescriptor().valid());
            return fd;
        } catch (FileNotFoundException e) {
            logger.warn("createMedia exception:\n", e);
        }
        return null;
    }

    @Override
    public boolean deleteMedia(int type, String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }
        try {
            final File file = new File(pathname);
            return file.delete();
        } catch (Exception e) {
            logger.warn("deleteMedia exception:\n", e);
        }
        return false;
    }
}
