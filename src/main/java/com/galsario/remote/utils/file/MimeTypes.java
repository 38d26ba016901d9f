package com.galsario.remote.utils.file;

import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.StringUtils;

/**
 * Classification goes by file extension only; file contents are never read.
 */
public final class MimeTypes {

    /**
     * Gets the file MIME type based on the {@param uriPath}. This is done by checking the file
     * extension against {@link MimeTypeMap}
     *
     * @param uriPath The file or link file path
     * @return MIME type {@link String} if the file extension matches one found from {@link MimeTypeMap},
     * otherwise {@code null}.
     */
    @Nullable
    public static String getMimeType(String uriPath) {
        // A path with an empty extension skips the lookup and yields null.
        String extension = FileUtils2.getFileExtension(uriPath);
        String mimeType = null;

        if (!StringUtils.isEmpty(extension)) {
            // An extension unknown to MimeTypeMap also yields null.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    /**
     * Determines if this is an audio file from its path
     *
     * @param uriPath The file or link file path
     * @return {@code true} if the MIME is audio type, otherwise {@code false}.
     */
    public static boolean isAudio(String uriPath) {
        final String mimeType = getMimeType(uriPath);
        // This is a family test on the prefix, e.g. "audio/mpeg" starts with "audio/". A null type
        // gives false.
        return mimeType != null && mimeType.startsWith(FileConstants.AUDIO_MIME_PREFIX);
    }

    /**
     * Determines if this is an image file from its path
     *
     * @param uriPath The file or link file path
     * @return {@code true} if the MIME is image type, otherwise {@code false}.
     */
    public static boolean isImage(String uriPath) {
        final String mimeType = getMimeType(uriPath);
        return mimeType != null && mimeType.startsWith(FileConstants.IMAGE_MIME_PREFIX);
    }

    /**
     * Determines if this is a video file from its path
     *
     * @param uriPath The file or link file path
     * @return {@code true} if the MIME is video type, otherwise {@code false}.
     */
    public static boolean isVideo(String uriPath) {
        final String mimeType = getMimeType(uriPath);
        return mimeType != null && mimeType.startsWith(FileConstants.VIDEO_MIME_PREFIX);
    }

    /**
     * Determines if this is a media file from its path
     *
     * @param uriPath The file or link file path
     * @return {@code true} if the MIME is one of the {@link MimeTypes#isAudio(String)},
     * {@link MimeTypes#isVideo(String)} or {@link MimeTypes#isImage(String)}, otherwise {@code false}.
     */
    public static boolean isMedia(String uriPath) {
        // Equivalent to isAudio, isVideo or isImage, but the MIME type is looked up only once.
        return MimeTypes.startsWithMediaPrefix(getMimeType(uriPath));
    }

    /**
     * Checks a MIME {@link String} against the supported media file prefixes.
     *
     * @param mimeType The MIME {@link String} to check against the supported media file prefixes.
     * @return {@code true} if {@param mimeType} starts with an audio, video or image MIME, {@code false}
     * otherwise.
     */
    public static boolean startsWithMediaPrefix(@Nullable String mimeType) {
        // Both null and empty return false, so the loop below never sees null.
        if (StringUtils.isEmpty(mimeType)) {
            return false;
        }

        // Prefix order does not matter, since any match returns true.
        for (String prefix : FileConstants.MIME_PREFIXES) {
            if (mimeType.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

}
