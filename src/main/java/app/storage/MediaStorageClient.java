/*
 * Contract for opening a writable descriptor for new media, closing it, and deleting media by
 * path. Factory supplies an implementation so callers need not choose one.
 */
package app.storage;

import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface MediaStorageClient {
    public static final Logger logger = LoggerFactory.getLogger("ST-Storage");

    interface Factory {
        MediaStorageClient create();
    }

    ParcelFileDescriptor createMedia(int type, String outputPath, String relativePath);

    void close(@Nullable ParcelFileDescriptor pfd);

    boolean deleteMedia(int type, String pathname);
}
