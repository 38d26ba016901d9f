/*
 * Checks whether a file exists on disk through File.exists, treating a null file as absent.
 */
package com.galsario.remote.utils.rolling;

import androidx.annotation.Nullable;

import java.io.File;

public class DefaultFileChecker implements FileChecker {
    @Override
    public boolean exists(@Nullable File file) {
        if (file == null) return false;
        return file.exists();
    }
}
