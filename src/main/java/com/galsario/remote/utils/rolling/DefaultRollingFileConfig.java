package com.galsario.remote.utils.rolling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Uses as Base class of top rolling file config
 */

public class DefaultRollingFileConfig implements RollingFileConfig {
    /**
     * Folder of the log file for rolling file pattern.
     */
    @NonNull
    protected String directory = "";
    /**
     * Rolling file name
     */
    @NonNull
    protected String name = "";
    /**
     * Extension of rolling file
     */
    @NonNull
    protected String extension = "";
    /**
     * Separator between the parts of the file name
     */
    @NonNull
    protected String separator = ".";
    /**
     * Pattern of the rolling file index (number base when empty)
     */
    @NonNull
    protected String indexPattern = "";


    /**
     * Ensure the parent directory of the file is existing.
     * @return true if the directory exists afterwards or the file has no parent directory
     */
    public static boolean ensureParentDirectory(File outputFile) {
        // The result of mkdirs is ignored. exists() decides, so an existing or concurrently
        // created directory still gives true.
        File parentFile = outputFile.getParentFile();
        if (parentFile == null) return true;
        parentFile.mkdirs();
        return parentFile.exists();
    }


    @Override
    public final RollingFileConfig setExtension(String ext) {
        // Null setters store "" so the fields keep their @NonNull contract.
        extension = ext == null ? "": ext;
        return this;
    }

    @Override
    @Nullable
    public RollingFileInfo getActiveFile() {
        // The base config returns null. Subclasses build the file.
        return null;
    }

    @Override
    public RollingFileConfig setSeparator(String separator) {
        // Null becomes "", not the default ".", so parts are joined with nothing between them.
        this.separator = separator == null ? "" : separator;
        return this;
    }

    @Override
    public RollingFileConfig setIndexPattern(String pattern) {
        this.indexPattern =  pattern ==  null ? "" : pattern;
        return this;
    }

    @Override
    public final RollingFileConfig setDirectory(String dir) {
        this.directory = dir ==  null ? "" : dir;
        return this;
    }

    @Override
    public final RollingFileConfig setName(String name) {
        this.name = name == null? "" :name;
        return this;
    }
}
