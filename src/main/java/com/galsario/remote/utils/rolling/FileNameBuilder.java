package com.galsario.remote.utils.rolling;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;

import java.io.File;

/**
 * Support to build the file name use name, extension, directory( as folder of file)
 * example
 *
 * (1) empty directory: returns /separator/filename
 * (2) name=test, extension=.log, dir=/usr/data, return /usr/data/test.log
 */

public class FileNameBuilder {
    private String directory;
    private String filename;
    private String extension;

    /**
     * A filename is required, otherwise IllegalArgumentException is thrown.
     */
    @NonNull
    public String build() {
        if (StringUtils.isEmpty(this.filename)) {
            throw new IllegalArgumentException("missing filename");
        }
        // With no directory, a second separator follows, e.g. "//test.log" where the separator is
        // "/".
        String dirName = StringUtils.isEmpty(this.directory) ? File.separator : this.directory;
        // A directory that already ends in a separator also gives a doubled separator.
        String fullName = dirName + File.separator + filename;
        // Appended as is, so the extension must carry its own dot, e.g. ".log".
        if (!StringUtils.isEmpty(this.extension)) {
            fullName += extension;
        }
        return fullName;
    }

    public FileNameBuilder setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public FileNameBuilder setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public FileNameBuilder setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

}
