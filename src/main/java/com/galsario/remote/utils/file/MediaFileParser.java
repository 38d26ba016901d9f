package com.galsario.remote.utils.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link MediaFileParser} is used to provide the content provider for a specific file path.
 * The {@link android.net.Uri} can be queried against the {@link MediaStore} or derived from the
 * public folder holding the file.
 */
public interface MediaFileParser {

    /**
     * Parses the file path of a File that will generate a corresponding {@link MediaFileInfo} object
     * containing information such as the content provider's {@link android.net.Uri},
     * the {@link MediaStore}'s content URI and ID, and the corresponding file's display name.
     *
     * @param uriPath The uri path to be parsed.
     * @return MediaFileInfo if the parsed values belongs to what available in the public directories.
     * Otherwise, {@code null}.
     */
    MediaFileInfo parse(String uriPath);

    /**
     * Parses the file path of a File that will generate a corresponding {@link MediaFileInfo} object
     * containing the corresponding file's display name, the content {@link android.net.Uri} of its
     * media type and its relative path, without querying the {@link MediaStore}.
     *
     * @param uriPath The uri path to be parsed.
     * @return MediaFileInfo if the parsed values belongs to what available in the public directories.
     * Otherwise, {@code null}.
     * @see #parse(String)
     */
    MediaFileInfo parseLegacy(String uriPath);

    /**
     * parseLegacy is final and shared. Subclasses supply only parse.
     */
    abstract class BaseMediaFileParser implements MediaFileParser {
        private final Logger logger = LoggerFactory.getLogger("ST-SRC-File");

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public final MediaFileInfo parseLegacy(String uriPath) {
            // A null or empty path returns null before any file system access.
            if (StringUtils.isEmpty(uriPath)) {
                return null;
            }

            File file = new File(uriPath);
            try {
                // The canonical form resolves ".." and links, so the prefix test compares real
                // locations. An IOException here is logged below, and the method returns null.
                final String canonicalPath = file.getCanonicalPath();
                // Folders are tried in MEDIA_FOLDERS order, and the first one whose canonical path
                // is a prefix decides the result.
                for (String folder : FileConstants.MEDIA_FOLDERS) {
                    final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(folder);
                    final String canonicalPublicDirPath = externalStoragePublicDirectory.getCanonicalPath();
                    if (canonicalPath.startsWith(canonicalPublicDirPath + File.separator)) {
                        // This is the remainder after the public folder, and it still holds the
                        // file name. Example: "<Music>/Rock/a.mp3" gives "/Rock/a.mp3"; as in
                        // parse, only its parent goes into uriRelPath.
                        final String canonicalParentPath = canonicalPath.substring(canonicalPublicDirPath.length());

                        final int mediaType;
                        // Here the type comes from the folder alone; the file extension is not
                        // consulted.
                        switch (folder) {
                            case "Pictures":
                            case "DCIM":
                                mediaType = FileConstants.IMAGE;
                                break;

                            case "Music":
                            case "Podcasts":
                            case "Audiobooks":
                            case "Alarms":
                            case "Notifications":
                            case "Ringtones":
                                mediaType = FileConstants.AUDIO;
                                break;

                            case "Movies":
                                mediaType = FileConstants.VIDEO;
                                break;

                            case "Download":
                                mediaType = FileConstants.DOWNLOAD;
                                break;

                            case "Documents":
                                mediaType = FileConstants.FILES;
                                break;

                            default:
                                mediaType = FileConstants.NONE;
                                break;
                        }

                        // An unmapped folder moves on to the next folder instead of returning.
                        if (FileConstants.NONE == mediaType) {
                            continue;
                        }

                        Uri contentUri = MediaStoreUtils.getMediaContentUri(mediaType);
                        String uriRelPath = PathUtils.join(folder, new File(canonicalParentPath).getParent());

                        // No MediaStore query is made, so id is always null and uri is the
                        // collection content uri.
                        return new MediaFileInfo.MediaFileInfoBuilder()
                                .setFilename(file.getName())
                                .setUri(contentUri)
                                .setUriRelPath(uriRelPath)
                                .setId(null)
                                .build();
                    }
                }
            } catch (IOException e) {
                logger.error("IOException:\n", e);
            }

            // Reached when the path lies under no public folder or canonical resolution failed.
            return null;
        }
    }

    /**
     * This will force to query the {@link MediaStore} database against a specific file path in order to
     * obtain the associated database ID along with the {@link android.net.Uri}
     */
    class MediaStoreMediaFileParser extends BaseMediaFileParser {
        private final Logger logger = LoggerFactory.getLogger("ST-SRC-File");
        private final ContentResolver resolver;

        public MediaStoreMediaFileParser(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public MediaFileInfo parse(String uriPath) {
            if (StringUtils.isEmpty(uriPath)) {
                return null;
            }

            File file = new File(uriPath);
            try {
                final String canonicalPath = file.getCanonicalPath();
                for (String folder : FileConstants.MEDIA_FOLDERS) {
                    final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(folder);
                    final String canonicalPublicDirPath = externalStoragePublicDirectory.getCanonicalPath();
                    if (canonicalPath.startsWith(canonicalPublicDirPath + File.separator)) {
                        final String canonicalParentPath = canonicalPath.substring(canonicalPublicDirPath.length());
                        // This is the parent of the remainder, i.e. the subfolders between the
                        // public folder and the file. Example: "/Rock/a.mp3" gives "/Rock", and
                        // "/a.mp3" gives "/", which join trims away.
                        final String filePath = new File(canonicalParentPath).getParent();

                        final int mediaType;
                        // The extension must fit the folder's kind. On a mismatch the type is NONE
                        // and later folders are still tried. Downloads and Documents accept any
                        // file.
                        switch (folder) {
                            case "Pictures":
                                // The MIME check uses the path as given, not the canonical one, so
                                // a link is typed by its own name.
                                if (MimeTypes.isImage(uriPath)) {
                                    mediaType = FileConstants.IMAGE;
                                } else {
                                    mediaType = FileConstants.NONE;
                                }
                                break;

                            // DCIM may hold both photos and videos
                            case "DCIM":
                                if (MimeTypes.isImage(uriPath)) {
                                    mediaType = FileConstants.IMAGE;
                                } else if (MimeTypes.isVideo(uriPath)) {
                                    mediaType = FileConstants.VIDEO;
                                } else {
                                    mediaType = FileConstants.NONE;
                                }
                                break;

                            case "Music":
                            case "Podcasts":
                            case "Audiobooks":
                            case "Alarms":
                            case "Notifications":
                            case "Ringtones":
                                if (MimeTypes.isAudio(uriPath)) {
                                    mediaType = FileConstants.AUDIO;
                                } else {
                                    mediaType = FileConstants.NONE;
                                }
                                break;

                            case "Movies":
                                if (MimeTypes.isVideo(uriPath)) {
                                    mediaType = FileConstants.VIDEO;
                                } else {
                                    mediaType = FileConstants.NONE;
                                }
                                break;

                            case "Download":
                                mediaType = FileConstants.DOWNLOAD;
                                break;

                            case "Documents":
                                mediaType = FileConstants.FILES;
                                break;

                            default:
                                mediaType = FileConstants.NONE;
                                break;
                        }

                        if (FileConstants.NONE == mediaType) {
                            continue;
                        }

                        // The lookup matches the DATA column exactly against the path as given,
                        // not its canonical form.
                        final Long id = MediaStoreUtils.queryIdByPath(resolver, uriPath);
                        // Without an ID, fall back to the content URI and relative path
                        if (id == null) {
                            logger.warn("Can't retrieve the original source id from media storage");
                            // This relative path excludes the file name, which goes in filename.
                            String uriRelPath = PathUtils.join(folder, filePath);
                            return new MediaFileInfo.MediaFileInfoBuilder()
                                    .setFilename(file.getName())
                                    .setUri(MediaStoreUtils.getMediaContentUri(mediaType))
                                    .setId(null)
                                    .setUriRelPath(uriRelPath)
                                    .build();
                        }

                        Uri contentUri = MediaStoreUtils.getMediaContentUri(mediaType);
                        // Appends "/<id>" to the collection uri. uriRelPath is left null in this
                        // form.
                        final Uri uri = ContentUris.withAppendedId(contentUri, id);

                        return new MediaFileInfo.MediaFileInfoBuilder()
                                .setFilename(file.getName())
                                .setUri(uri)
                                .setId(id)
                                .setUriRelPath(null)
                                .build();
                    }
                }
            } catch (IOException e) {
                logger.error("IOException:\n", e);
            }

            return null;
        }

    }

    /**
     * Determines the media type from the file's MIME type when it lies in one of the public folders,
     * otherwise when it lies under the external storage root, and then queries the {@link MediaStore}
     * for the file's ID. Without an ID, the content URI of the media type and the relative path
     * are provided instead.
     */
    class ContentResolverMediaFileParser extends BaseMediaFileParser {

        private final Logger logger = LoggerFactory.getLogger("ST-SRC-File");
        private final ContentResolver resolver;

        public ContentResolverMediaFileParser(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public MediaFileInfo parse(String uriPath) {
            if (StringUtils.isEmpty(uriPath)) {
                return null;
            }

            File file = new File(uriPath);
            try {
                final String canonicalPath = file.getCanonicalPath();
                // found records that the path lies under at least one public folder.
                boolean found = false;
                String uriRelPath = "";

                // Root of the relative path; stays "/" for files found directly under external storage
                String baseFolder = "/";
                String folder = "/";
                int mediaType = FileConstants.NONE;
                // Inside a matching folder the MIME kind wins over the folder, e.g. an image under
                // Music becomes IMAGE. Documents and Downloads apply only to files without a media
                // extension.
                for (String f : FileConstants.MEDIA_FOLDERS) {
                    folder = f;
                    final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(folder);
                    final String canonicalPublicDirPath = externalStoragePublicDirectory.getCanonicalPath();
                    if (canonicalPath.startsWith(canonicalPublicDirPath + File.separator)) {
                        final String canonicalParentPath = canonicalPath.substring(canonicalPublicDirPath.length());
                        uriRelPath = new File(canonicalParentPath).getParent();
                        if (MimeTypes.isAudio(uriPath)) {
                            mediaType = FileConstants.AUDIO;
                            found = true;
                            break;
                        }

                        if (MimeTypes.isVideo(uriPath)) {
                            mediaType = FileConstants.VIDEO;
                            found = true;
                            break;
                        }

                        if (MimeTypes.isImage(uriPath)) {
                            mediaType = FileConstants.IMAGE;
                            found = true;
                            break;
                        }

                        if (folder.equals(Environment.DIRECTORY_DOCUMENTS)) {
                            mediaType = FileConstants.FILES;
                            found = true;
                            break;
                        }

                        if (folder.equals(Environment.DIRECTORY_DOWNLOADS)) {
                            mediaType = FileConstants.DOWNLOAD;
                            found = true;
                            break;
                        }

                        // A match with no usable type sets found but does not break. Later folders
                        // are still tried, and mediaType stays NONE unless one of them assigns a
                        // type.
                        found = true;
                    }
                }

                if (!found) {
                    // This runs for a path under the storage root but outside every public folder.
                    // baseFolder stays "/", which join trims to nothing.
                    final String canonicalExternalStorageDirPath = Environment.getExternalStorageDirectory().getCanonicalPath();
                    if (canonicalPath.startsWith(canonicalExternalStorageDirPath)) {
                        // Uses the parent of the canonical path. Example: "<root>/Notes/a.jpg"
                        // gives uriRelPath "/Notes".
                        final String canonicalParentPath = new File(canonicalPath).getParent();
                        uriRelPath = canonicalParentPath.substring(canonicalExternalStorageDirPath.length());
                        // The order here is image, video, then audio. With no media extension
                        // mediaType stays NONE, and null is returned.
                        if (MimeTypes.isImage(uriPath)) {
                            mediaType = FileConstants.IMAGE;
                        } else if (MimeTypes.isVideo(uriPath)) {
                            mediaType = FileConstants.VIDEO;
                        } else if (MimeTypes.isAudio(uriPath)) {
                            mediaType = FileConstants.AUDIO;
                        }
                    } else {
                        // Outside the storage root mediaType is still NONE, so the result is null
                        // regardless of baseFolder.
                        baseFolder = folder;
                    }
                } else {
                    baseFolder = folder;
                }

                // Only a resolved type leads to a MediaStore query; NONE falls through to null.
                if (FileConstants.NONE != mediaType) {
                    final Long id = MediaStoreUtils.queryIdByPath(resolver, uriPath);

                    if (null == id) {
                        logger.warn("Can't retrieve the original source id from media storage");
                        // Fallback form: the collection uri plus baseFolder joined with the
                        // subfolder path.
                        return new MediaFileInfo.MediaFileInfoBuilder()
                                .setFilename(file.getName())
                                .setUri(MediaStoreUtils.getMediaContentUri(mediaType))
                                .setId(null)
                                .setUriRelPath(PathUtils.join(baseFolder, uriRelPath))
                                .build();
                    } else {
                        Uri contentUri = MediaStoreUtils.getMediaContentUri(mediaType);
                        final Uri uri = ContentUris.withAppendedId(contentUri, id);

                        return new MediaFileInfo.MediaFileInfoBuilder()
                                .setFilename(file.getName())
                                .setUri(uri)
                                .setId(id)
                                .setUriRelPath(null)
                                .build();
                    }
                }
            } catch (IOException e) {
                logger.error("IOException:\n", e);
            }

            return null;
        }

    }

}
