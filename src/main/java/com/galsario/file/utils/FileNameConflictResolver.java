package com.galsario.file.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Interface for resolving file name conflicts by generating unique names.
 */
public interface FileNameConflictResolver {
    /** no rename rule */
    public static final int RENAME_MODE_NONE = 0;
    /** autoRename name rule */
    public static final int RENAME_MODE_INCREMENT = 1;

    /**
     * Has source retention only, so it is discarded at compile time and cannot be read by
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public static @interface ResolverMarker {
    }

    /**
     * Functional interface for checking file existence in the target location.
     */
    public interface ExistenceChecker {
        /**
         * Checks if a file exists in the target location
         * @param fileName File name to check
         * @return true if file exists, false otherwise
         */
        public boolean exists(String fileName);
    }

    @Deprecated
    public String generateUniqueNameFromList(String originalName, ArrayList<String> existingFileList);

    public String generateUniqueNameWithChecker(String originalName, ExistenceChecker existenceChecker);

    public static interface ResolverFactory {
        /**
         * Maps a RENAME_MODE_* value to a resolver. What an unlisted mode yields is up to the
         * implementation.
         */
        FileNameConflictResolver create(int renameMode);
    }
}
