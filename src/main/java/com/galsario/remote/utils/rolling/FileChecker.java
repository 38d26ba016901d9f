/*
 * Abstracts the existence check for a file that may be null.
 */
package com.galsario.remote.utils.rolling;

import androidx.annotation.Nullable;

import java.io.File;

public interface FileChecker {
    boolean exists(@Nullable File file);
}
