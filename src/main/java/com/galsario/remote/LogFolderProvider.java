package com.galsario.remote;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Where the app writes its log files; null while external storage is unavailable.
 */
public interface LogFolderProvider {
    @Nullable
    File getLogDirectory();
}
