/*
 * Collects the integer media-type codes, the public folder names taken from Environment, and the
 * MIME prefixes that the parsers and MimeTypes share. The parsers walk MEDIA_FOLDERS in its
 * declared order and stop at the first folder whose path is a prefix of the file's canonical path,
 * so an earlier folder wins. MediaStoreUtils.getMediaContentUri turns a media-type code into a
 * content URI. MIME_PREFIXES feeds MimeTypes.startsWithMediaPrefix.
 */
package com.galsario.remote.utils.file;

import android.os.Environment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants related to File access inside the helper classes
 */
public interface FileConstants {

    /**
     * Source retention drops this annotation during compilation; it has no members, so it only
     * tags int parameters such as the mediaType of getMediaContentUri and does not check their
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaTypeMarker {
    }

    /**
     * The parsers pass these codes to getMediaContentUri, so each code except NONE needs a
     * matching case there.
     */
    int IMAGE       = 0;
    int AUDIO       = 1;
    int VIDEO       = 2;
    int DOWNLOAD    = 3;
    int FILES       = 4;
    /**
     * Parsers skip a folder that yields NONE or return null for it; getMediaContentUri has no case
     * for it and returns null.
     */
    int NONE        = 5;


    @Retention(RetentionPolicy.SOURCE)
    @interface StorageMarker {
    }

    /**
     * Folder names to be used with media file access. All folders are located
     * in the external devices.
     */
    interface FolderNames {
        String MUSIC                = Environment.DIRECTORY_MUSIC;
        String PODCASTS             = Environment.DIRECTORY_PODCASTS;
        String RINGTONES            = Environment.DIRECTORY_RINGTONES;
        String ALARMS               = Environment.DIRECTORY_ALARMS;
        String NOTIFICATIONS        = Environment.DIRECTORY_NOTIFICATIONS;

        String PICTURES             = Environment.DIRECTORY_PICTURES;
        String MOVIES               = Environment.DIRECTORY_MOVIES;
        String DOWNLOAD_FOLDER      = Environment.DIRECTORY_DOWNLOADS;
        String DCIM                 = Environment.DIRECTORY_DCIM;
        String DOCUMENTS            = Environment.DIRECTORY_DOCUMENTS;
        String AUDIOBOOKS           = Environment.DIRECTORY_AUDIOBOOKS;
        String SEPARATOR            = "/";

        @Retention(RetentionPolicy.SOURCE)
        @interface FolderNameMarker {
        }
    }

    /**
     * MIME type prefixes of the supported media files
     */
    String IMAGE_MIME_PREFIX      = "image/";
    /**
     * The trailing slash limits a prefix test to the top-level type, so "video/mp4" matches this
     * prefix.
     */
    String VIDEO_MIME_PREFIX      = "video/";
    String AUDIO_MIME_PREFIX      = "audio/";

    /**
     * The public folders checked for media files
     *
     * @see android.os.Environment
     */
    String[] MEDIA_FOLDERS   = {Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_PODCASTS,
            Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_AUDIOBOOKS};

    /**
     * startsWithMediaPrefix returns on the first prefix that matches, so the order of entries does
     * not change its result.
     */
    String[] MIME_PREFIXES = {FileConstants.IMAGE_MIME_PREFIX,
            FileConstants.VIDEO_MIME_PREFIX,
            FileConstants.AUDIO_MIME_PREFIX};

}
