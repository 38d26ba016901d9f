/*
 * Implements FileUtils mostly by passing each call straight to a static native method, so the file
 * work runs in native code and the class keeps no state of its own. The static initializer calls
 * nativeClassInitialize once at class load. It logs any failure instead of rethrowing it, so
 * construction still works when native setup fails. renameFile rejects empty names in Java before
 * crossing into native code. deleteFiles is not supported and always throws.
 */
package com.galsario.remote.filemanager;

import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtilsLegacyImpl implements FileUtils {

    /**
     * Static, so it needs no instance, and the static block below runs it exactly once per class
     * load.
     */
    private static native void nativeClassInitialize();

    private final Logger logger = LoggerFactory.getLogger("ST-File");

    static {
        final Logger logger = LoggerFactory.getLogger("ST-FileUtils");
        // Without this catch, a missing native library would turn into
        // ExceptionInInitializerError, and every later use of the class would fail with
        // NoClassDefFoundError. Here it only produces a warning.
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            logger.warn("Failed to initialize FileUtilsJni:\n", e);
        }
    }


    @Override
    public String[] listFiles(final String path) {
        return nativeList(path);
    }

    @Override
    public boolean deleteFile(final String path) {
        return nativeDeleteFile(path);
    }

    @Override
    public byte[] readFileChunk(final String path, final long offset, final long length) {
        return nativeBlockMD5(path, offset, length);
    }

    @Override
    public byte[] md5(String path) {
        return nativeFileMD5(path);
    }

    @Override
    public boolean deleteFiles(final String[] paths) throws SecurityException, IllegalArgumentException, UnsupportedOperationException {
        // Callers must be ready for UnsupportedOperationException here and delete paths one at a
        // time through deleteFile.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean renameFile(final String srcName, final String destName) {
        // An empty source or destination returns false without a native call, so nativeRename only
        // ever receives non-empty names.
        if (StringUtils.isEmpty(srcName)) {
            return false;
        }
        if (StringUtils.isEmpty(destName)) {
            return false;
        }
        return nativeRename(srcName,destName);
    }

    @Override
    public long getFileSize(final String fileName) {
        return nativeGetFileSize(fileName);
    }

    @Override
    public byte[] readFileRange(final String fileName, final long offset, final long blockSize) {
        return nativeReadData(fileName,offset,blockSize);
    }

    @Override
    public long writeFileChunk(final String fileName, final long offset, final byte[] blockData) {
        return nativeWriteData(fileName,offset,blockData);
    }

    @Override
    public String getFileName(final String filePath) {
        return nativeGetFileName(filePath);
    }

    @Override
    public String getParentPath(final String path) {
        return nativeGetDirName(path);
    }

    @Override
    public boolean isHidden(final String path) {
        return nativeIsExist(path);
    }

    @Override
    public boolean isReadable(final String path) {
        return nativeIsDirectory(path);
    }

    @Override
    public long getAccessTime(final String path) {
        return nativeLastAccessTime(path);
    }

    @Override
    public long getCreationTime(final String path) {
        return nativeLastChangeTime(path);
    }

    @Override
    public long getLastModified(final String path) {
        return nativeLastModifiedTime(path);
    }

    @Override
    public boolean createDirectory(final String path) {
        return nativeCreateDirectory(path);
    }

    @Override
    public boolean setLastModified(final String path, final long time) {
        return nativeCreateFile(path, time);
    }

    /**
     * These static natives are bound to this class by its JNI name unless native code registers
     * them explicitly. Renaming the package, the class or these methods would break that binding.
     */
    private static native long nativeGetFileSize(final String fileName);
    private static native long nativeWriteData(final String fileName, final long offset, final byte[] blockData);
    private static native boolean nativeDeleteFile(final String fileName);
    private static native boolean nativeCreateFile(final String filePath, final long size);
    private static native boolean nativeCreateDirectory(final String filePath);

    private static native byte[] nativeReadData(final String fileName, final long offset, final long blockSize);
    private static native byte[] nativeFileMD5(final String fileName);
    private static native byte[] nativeBlockMD5(final String fileName, final long offset, final long blockSize);
    private static native String nativeGetFileName(final String filePath);
    private static native String nativeGetDirName(final String filePath);
    private static native boolean nativeRename(final String srcPathName, final String dstPathName);
    private static native boolean nativeIsExist(final String fileName);
    private static native boolean nativeIsDirectory(final String fileName);
    private static native long nativeLastModifiedTime(final String fileName);
    private static native long nativeLastAccessTime(final String fileName);
    private static native long nativeLastChangeTime(final String fileName);
    private static native String[] nativeList(final String fileName);
}
