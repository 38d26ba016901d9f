/*
 * Creates and deletes media through the MediaStore content provider, which needs API 29 or above.
 * createMedia inserts a new entry named after the last segment of outputPath, typed by its MIME
 * type and placed under relativePath. It then opens that entry's URI read-write, and the
 * descriptor it returns is released through close. deleteMedia removes entries by path from the
 * external files collection. Every operation uses the one ContentResolver fixed at construction.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.file.MediaStoreUtils;
import com.galsario.remote.utils.file.MimeTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class MediaStoreClient implements MediaStorageClient {
    private static final Logger logger = LoggerFactory.getLogger("ST-Storage");
    private final ContentResolver resolver;

    public MediaStoreClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context in MediaStoreClientImpl should not be null");
        }

        // Taking the resolver from the application context keeps this client from holding a
        // reference to the passed context, which may be an activity.
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Lets a caller such as StorageClientFactory supply the resolver directly. A null resolver is
     * rejected here rather than failing on the first call.
     */
    public MediaStoreClient(ContentResolver resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException(
                    "ContentResolver in MediaStoreClientImpl should not be null"
            );
        }

        this.resolver = resolver;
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

        // Only the file name is used: /x/y/clip.mp4 gives clip.mp4, and the directories come from
        // relativePath instead.
        final String displayName = new File(outputPath).getName();
        final String fileType = MimeTypes.getMimeType(outputPath);
        final Uri mediaUri = MediaStoreUtils.insertFileEntry(
                resolver,
                MediaStoreUtils.getMediaContentUri(type),
                displayName,
                fileType,
                relativePath
        );

        // Without a URI there is no entry to open, so null is returned.
        if (mediaUri != null) {
            try {
                final ParcelFileDescriptor fd = resolver.openFileDescriptor(mediaUri, "rw", null);
                logger.info(
                        "createMedia fd:{} in MediaStore, valid:{}, uri:{}",
                        fd, fd.getFileDescriptor().valid(), mediaUri
                );
                return fd;
            } catch (FileNotFoundException e) {
                logger.error("createMedia:{} exception:\n", mediaUri, e);
            }
        } else {
            return null;
        }
        return null;
    }

    @Override
    public boolean deleteMedia(int type, String pathname) {
        if (StringUtils.isEmpty(pathname)) {
            return false;
        }

        logger.trace("pathname:{}", pathname);

        // Deletion always searches the external files collection, whatever type is passed.
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        return MediaStoreUtils.deleteByPath(resolver, contentUri, pathname);
    }
}
