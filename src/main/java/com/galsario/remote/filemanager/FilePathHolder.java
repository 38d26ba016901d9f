/*
 * Declares an empty final class that has no fields or methods and cannot be subclassed.
 */
package com.galsario.remote.filemanager;

public final class FilePathHolder {
}
