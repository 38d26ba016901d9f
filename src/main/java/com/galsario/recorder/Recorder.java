/*
 * Declares a recorder contract. Prepare takes a file-info provider, a mode, optional video and
 * audio MediaInputs and an optional callback, while start and stop drive recording and report
 * through RecorderCallback. Int constants name states, sources and modes, and each group is tagged
 * by a source-only marker annotation.
 */
package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Recorder {

    @Retention(RetentionPolicy.SOURCE)
    @interface IntDefState {}

    int STATE_IDLE = 0;
    int STATE_STARTING = 1;
    int STATE_RUNNING = 2;
    int STATE_STOPPING = 3;
    int STATE_ERROR = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface IntDefSource {}

    int SOURCE_VIDEO = 0;
    int SOURCE_AUDIO = 1;
    int SOURCE_DATA = 2;

    /**
     * This marker precedes the MODE_ constants rather than event values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IntDefEvent {}

    int MODE_FILE = 0;
    int MODE_STREAM = 1;

    /**
     * May reject its arguments with IllegalArgumentException; only the file-info provider is
     * marked non-null.
     */
    void prepare(@NonNull FileInfoProvider fileInfoProvider,
                 int mode,
                 @Nullable MediaInput videoInput,
                 @Nullable MediaInput audioInput,
                 @Nullable RecorderCallback callback) throws IllegalArgumentException;

    void start() throws RuntimeException;

    void stop() throws RuntimeException;

    interface RecorderCallback {

        void onStart();

        void onProgress(int elapsedTime);

        void onFileCreated(String fullname);

        void onStop();

    }

    interface  FileInfoProvider {
        /**
         * Can return null, as its annotation allows, so callers must handle a missing file
         * description.
         */
        @Nullable
        MediaFileInfo getFileInfo();
    }

    /**
     * Immutable holder of a media file's name, relative path, MIME type and full name, printed by
     * toString.
     */
    class MediaFileInfo {
        public final String filename;
        public final String relativePath;
        public final String mimeType;
        public final String fullname;

        public MediaFileInfo(String filename, String relativePath, String mimeType, String fullname) {
            this.filename = filename;
            this.relativePath = relativePath;
            this.mimeType = mimeType;
            this.fullname = fullname;
        }

        @Override
        public String toString() {
            return "MediaFileInfo{" +
                    "filename='" + filename + '\'' +
                    ", relativePath='" + relativePath + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    ", fullname='" + fullname + '\'' +
                    '}';
        }
    }
}
