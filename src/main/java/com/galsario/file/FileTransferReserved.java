/*
 * Declares an empty, final class with no members or behavior.
 */
package com.galsario.file;

public final class FileTransferReserved {
}
