package com.galsario.remote.utils.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.galsario.remote.utils.StringUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a wrapper class used in assisting file and folder access to the {@link MediaStore}
 * on top of the existing {@link android.content.ContentResolver}.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class MediaStoreUtils {

    private static final Logger logger = LoggerFactory.getLogger("ST-SRC-File");

    /**
     * Inserts an entry with the given relative path at the provided content {@code uri}.
     *
     * @param resolver   The ContentResolver instance to run this operation on.
     * @param uri        The uri to insert the folder, a file directory must be specified instead
     *                   of the root.
     * @param folderName The name of the folder, which must not be empty.
     * @param relPath    The relative path of the folder.
     * @return The uri of the folder after insertion, or {@code null} if nothing was inserted.
     * @throws IllegalArgumentException If the uri is invalid or failed to be parsed by
     *                                  {@link ContentResolver#insert(Uri, ContentValues)}
     */
    public static Uri insertIntoFolder(ContentResolver resolver, Uri uri, String folderName, String relPath) throws IllegalArgumentException {
        // A null resolver, an empty folderName or a null uri returns null without inserting.
        // folderName is only checked and logged; only RELATIVE_PATH is written.
        if (resolver == null)
            return null;

        if (StringUtils.isEmpty(folderName))
            return null;

        logger.trace("uri:{}, folderName:{}, relativePath:{}", uri, folderName, relPath);
        ContentValues values = new ContentValues();
        // Stored RELATIVE_PATH values end with a separator, and exact-match queries depend on
        // that. A null or empty relPath becomes "/".
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, withTrailingSeparator(relPath));

        if (uri != null) {
            return resolver.insert(uri, values);
        }
        return null;
    }

    /**
     * Inserts a file entry to the {@link MediaStore}.
     *
     * @param resolver     The ContentResolver instance to run this operation on.
     * @param uri          The file content uri to insert this file.
     * @param fileFullName The file name with extension.
     * @param mime         The file mime type to insert this file.
     * @param relPath  The relative path of this file.
     * @return The uri of the file after insertion, or {@code null} if nothing was inserted.
     * @throws IllegalArgumentException If the uri is invalid or failed to be parsed by
     *                                  {@link ContentResolver#insert(Uri, ContentValues)}
     */
    public static Uri insertFileEntry(ContentResolver resolver, Uri uri, String fileFullName, String mime, String relPath) throws IllegalArgumentException {
        // A null resolver, an empty name, an empty relPath or a null uri returns null, and no
        // insert is attempted.
        if (resolver == null)
            return null;

        if (StringUtils.isEmpty(fileFullName))
            return null;

        if (StringUtils.isEmpty(relPath))
            return null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileFullName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, withTrailingSeparator(relPath));

        // The MIME column is written only when a type is given.
        if (!StringUtils.isEmpty(mime)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        }

        if (uri != null) {
            return resolver.insert(uri, values);
        }
        return null;
    }

    /**
     * Deletes a file inside the MediaStore with the given {@link Uri}.
     *
     * @param resolver The ContentResolver instance to run this operation on.
     * @param uri      The uri of the file to be deleted.
     * @return {@code true} if the file was successfully deleted, {@code false} otherwise.
     * @throws SecurityException On failure to delete URI since security stopped the request.
     */
    public static boolean deleteUri(ContentResolver resolver, Uri uri) throws SecurityException {
        // The check short-circuits, so delete is never called with a null resolver or uri. The
        // result is true only when at least one row was removed.
        return resolver != null && uri != null && resolver.delete(uri, null, null) > 0;
    }

    /**
     * Deletes a file inside the MediaStore with the given {@link Uri} and a file path.
     * <p>
     * This function will query the private file path against
     * {@link #queryIdByPath(ContentResolver, String)}.
     * If an ID was found, this function will delete the file located at the content {@param uri}
     * at the specified ID and return {@code true} if it was successful, {@code false} otherwise.
     *
     * @param resolver The ContentResolver instance to run this operation on.
     * @param uri      The content uri to of the file to be deleted.
     * @param fullPath The file path of the file to be deleted.
     * @return {@code true} if the file was successfully deleted, {@code false} otherwise.
     * @throws SecurityException On failure to delete URI since security stopped the request.
     */
    public static boolean deleteByPath(ContentResolver resolver, Uri uri, String fullPath) throws SecurityException {
        if (resolver == null || StringUtils.isEmpty(fullPath)) {
            return false;
        }

        // Lookup is by exact DATA path, so the path must match the stored one character for
        // character.
        Long mediaId = queryIdByPath(resolver, fullPath);
        // Nothing to delete when the path is not known to the MediaStore
        if (mediaId == null) {
            return false;
        }
        // uri must be the collection the id belongs to. Example: id 42 yields "<uri>/42".
        Uri fileUri = ContentUris.withAppendedId(uri, mediaId);
        return MediaStoreUtils.deleteUri(resolver, fileUri);
    }

    /**
     * Makes sure that this {@link String} path ends with {@link File#separator}.
     *
     * @param uriPath The {@link String} file path that will be modified to abide Android's
     *                file path style.
     * @return The file path with an appended File.separator at the end if necessary.
     */
    public static String withTrailingSeparator(@Nullable String uriPath) {
        // Examples: null or "" gives "/", "Music" gives "Music/", and "Music/" is returned
        // unchanged.
        if (StringUtils.isEmpty(uriPath)) {
            return File.separator;
        } else {
            // Make sure we have it on the last char
            if (!uriPath.endsWith(File.separator)) {
                return uriPath + File.separator;
            }
            return uriPath;
        }
    }

    /**
     * Only IMAGE through FILES map to a collection on the external volume. NONE or any other value
     * returns null.
     */
    public static Uri getMediaContentUri(@FileConstants.MediaTypeMarker int mediaType) {
        Uri contentUri = null;
        switch (mediaType) {
            case FileConstants.IMAGE:
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;

            case FileConstants.AUDIO:
                contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;

            case FileConstants.VIDEO:
                contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;

            case FileConstants.DOWNLOAD:
                contentUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;

            case FileConstants.FILES:
                contentUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
        }

        return contentUri;
    }

    /**
     * Queries the {@link MediaStore} for a specific file name associated with a certain folder.
     * The function will query if that file exists, and if found, will return its corresponding
     * media {@link android.provider.BaseColumns#_ID}.
     *
     * @param resolver     The ContentResolver instance to run this operation on.
     * @param fileFullName The file name with the extension.
     * @param relPath  The folder name associated with this fileFullName.
     * @return {@link Long} The {@link MediaStore#_ID} associated with this filename.
     */
    public static Long queryIdByNameAndPath(ContentResolver resolver, String fileFullName, String relPath) {

        // A null resolver or an empty name returns null without querying. relPath may be null and
        // is then matched as "/".
        if (resolver == null || StringUtils.isEmpty(fileFullName))
            return null;

        Long id = null;

        String volumeName = MediaStore.VOLUME_EXTERNAL;
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA};

        Uri queryUri = MediaStore.Files.getContentUri(volumeName);

        // Both columns must match exactly, which is why relPath gets the same trailing separator
        // used on insert.
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ? and " + MediaStore.MediaColumns.RELATIVE_PATH + " = ? ";
        String[] selectionArgs = new String[]{
                fileFullName,
                withTrailingSeparator(relPath)};

        logger.trace("selection:{}, args:{}", selection, selectionArgs);

        // Return the result Cursor
        Cursor cursor = resolver.query(queryUri, projection, selection, selectionArgs, null);

        // A null cursor is treated as not found.
        if (cursor == null)
            return null;

        int idCol = cursor.getColumnIndexOrThrow(projection[0]);
        int pathCol = cursor.getColumnIndexOrThrow(projection[1]);
        int mimeCol = cursor.getColumnIndexOrThrow(projection[2]);
        int dataCol = cursor.getColumnIndexOrThrow(projection[3]);
        // Only the first row is used when several match. Zero rows leave id null.
        cursor.moveToFirst();

        // Check the number of file found.
        if (cursor.getCount() > 0) {
            id = cursor.getLong(idCol);
            // path, mime and data are read only for the trace log.
            String path = cursor.getString(pathCol);
            String mime = cursor.getString(mimeCol);
            String data = cursor.getString(dataCol);

            logger.trace("query success, file:{}, uri:{}", data, ContentUris.withAppendedId(queryUri, id));
        }

        // Closed only on the normal path, after the id has been read.
        cursor.close();

        return id;
    }

    /**
     * Queries the {@link MediaStore} for a specific file path.
     * The function will query if that file exists, and if found, will return its corresponding
     * media {@link android.provider.BaseColumns#_ID}.
     *
     * @param resolver    The ContentResolver instance to run this operation on.
     * @param absolutePath The file path.
     * @return {@link Long} The {@link MediaStore#_ID} associated with this filename.
     */
    public static Long queryIdByPath(ContentResolver resolver, String absolutePath) {

        // A null resolver or an empty path returns null without querying.
        if (resolver == null || StringUtils.isEmpty(absolutePath))
            return null;

        Long id = null;

        String volumeName = MediaStore.VOLUME_EXTERNAL;
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA};

        Uri queryUri = MediaStore.Files.getContentUri(volumeName);

        // The DATA column must equal the path exactly; no canonicalisation happens here.
        String selection = MediaStore.MediaColumns.DATA + " = ? ";
        String[] selectionArgs = new String[]{absolutePath};

        // Return the result Cursor
        Cursor cursor = resolver.query(queryUri, projection, selection, selectionArgs, null);

        if (cursor == null)
            return null;

        int idCol = cursor.getColumnIndexOrThrow(projection[0]);
        int dataCol = cursor.getColumnIndexOrThrow(projection[1]);
        cursor.moveToFirst();

        // Check the number of file found.
        if (cursor.getCount() > 0) {
            id = cursor.getLong(idCol);

            logger.trace("query success, file:{}, uri:{}", absolutePath, ContentUris.withAppendedId(queryUri, id));
        }

        cursor.close();

        return id;
    }

    /**
     * Updates a file entry inside the {@link MediaStore} with the given {@link Uri}.
     *
     * @param resolver     The ContentResolver instance to run this operation on.
     * @param uri          The uri of the file to be updated.
     * @param fileFullName The new file name with extension to set.
     * @param relPath  The new folder of the fileFullName.
     * @return {@code true} if the file was successfully updated, {@code false} otherwise.
     * @throws SecurityException        By the MediaProvider to enforce permission checking
     * @throws IllegalArgumentException When trying to update ContentValues that does not apply
     *                                  to the specified URI
     */
    public static boolean updateFileEntry(ContentResolver resolver, Uri uri, String fileFullName, String relPath) throws SecurityException, IllegalArgumentException {
        boolean status = false;

        // A null resolver or uri returns false without checking the name. An empty name also
        // returns false.
        if (resolver != null && uri != null) {
            if (StringUtils.isEmpty(fileFullName)) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileFullName);
            // RELATIVE_PATH is always written: a null or empty relPath becomes "/", which would
            // move the entry to the volume root.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, withTrailingSeparator(relPath));

            // The result is true only when at least one row changed.
            if (resolver.update(uri, values, null, null) > 0) {
                status = true;
            }
        }

        return status;
    }

}
