/*
 * Holds one media file's content URI, optional MediaStore ID, relative folder path and file name
 * as final fields. Instances come only from MediaFileInfoBuilder.build, which copies the builder's
 * current values. The parsers fill it in one of two ways: a row URI with its ID and a null path,
 * or the media type's base content URI with a null ID and a relative path. Equality and hashing
 * cover all four fields.
 */
package com.galsario.remote.utils.file;

import android.net.Uri;

import com.galsario.remote.utils.ObjectsExt;

public class MediaFileInfo {
    /**
     * {@link Uri} of a media file insert via {@link android.content.ContentResolver} inside
     * the MediaStore database
     */
    public final Uri uri;

    /**
     * relative path to the folder like Music, Movies etc
     */
    public final String uriRelPath;

    /**
     * Media file ID from {@link MediaStore}
     */
    public final Long id;

    /**
     * File name with extension
     */
    public final String filename;

    /**
     * True only for a resolved row; the parsers' fallback results set id to null, so they return
     * false.
     */
    public boolean hasUriAndId() {
        return uri != null && id != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaFileInfo that = (MediaFileInfo) o;
        // All four fields take part, the same set that hashCode uses.
        return ObjectsExt.nullSafeEquals(this.uri,that.uri) &&
                ObjectsExt.nullSafeEquals(this.id, that.id) &&
                ObjectsExt.nullSafeEquals(this.uriRelPath, that.uriRelPath) &&
                ObjectsExt.nullSafeEquals(this.filename, that.filename);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects get equal hashes.
        return ObjectsExt.deepHashCodeOf(uri,id,uriRelPath,filename);
    }

    /**
     * Unset fields stay null. Each call to build makes a new object from the current values, so
     * one builder can produce several objects.
     */
    public static class MediaFileInfoBuilder {

        private Uri uri;
        private String uriRelPath;
        private String filename;
        private Long id;

        public MediaFileInfo build() {
            return new MediaFileInfo(this);
        }

        public MediaFileInfoBuilder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public MediaFileInfoBuilder setId(Long id) {
            this.id = id;
            return this;
        }

        public MediaFileInfoBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public MediaFileInfoBuilder setUriRelPath(String uriRelPath) {
            this.uriRelPath = uriRelPath;
            return this;
        }

    }

    @Override
    public String toString() {
        return "MediaFileInfo{" +
                "uri=" + uri +
                ", id=" + id +
                ", uriRelPath='" + uriRelPath + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }

    /**
     * The constructor is private, so the builder is the only way to create an instance.
     */
    private MediaFileInfo(MediaFileInfoBuilder builder) {
        this.uri = builder.uri;
        this.uriRelPath = builder.uriRelPath;
        this.id = builder.id;
        this.filename = builder.filename;
    }

}
