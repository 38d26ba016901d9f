package com.galsario.remote.utils.rolling;

import androidx.annotation.Nullable;

/**
 * Setters return the config for chaining.
 */
public interface RollingFileConfig {

    /**
     * Return information of rolling file
     * @return rolling file info
     */
    @Nullable RollingFileInfo getActiveFile();

    /**
     * Set the separator between the parts of the file name, e.g. "." / ";" ...
     */
    RollingFileConfig setSeparator(String separator);
    /**
     * Set the pattern repeated for the rolling file index
     */
    RollingFileConfig setIndexPattern(String pattern);
    /**
     * Set the directory to store the rolling files
     */
    RollingFileConfig setDirectory(String directory);

    /**
     * Set the the name attribute for rolling files
     */
    RollingFileConfig setName(String name);

    /***
     * Set the extension for rolling files, e.g. ".log"
     */
    RollingFileConfig setExtension(String ext);

    /**
     * Public, mutable fields. DateRollingFileConfig sets filename to name plus extension, and
     * relativePath to the configured directory string.
     */
    class RollingFileInfo {
        public  String filename;
        /**
         * File path  /path/to/file.ext
         */
        public  String fullPath;
        /**
         * Folder of config setting to store the log file.
         */
        public  String relativePath;

        public RollingFileInfo(String filename, String fullPath, String relativePath) {
            this.filename = filename;
            this.fullPath = fullPath;
            this.relativePath = relativePath;
        }

        @Override
        public String toString() {
            return "RollingFileInfo{" +
                    "filename='" + filename + '\'' +
                    ", fullPath='" + fullPath + '\'' +
                    ", relativePath='" + relativePath + '\'' +
                    '}';
        }
    }
}
