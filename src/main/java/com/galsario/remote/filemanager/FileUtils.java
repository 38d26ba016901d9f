package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

/**
 * Local file access. Failures show up as null, false or 0 return values, or as the declared
 * runtime exceptions.
 */
public interface FileUtils {
    int STATUS_OK = 200;
    int STATUS_CREATED = 201;
    int STATUS_PARTIAL = 202;
    int STATUS_DENIED = 203;
    int STATUS_FAILED = 204;


    /**
     * Get list of all files in the directory.
     *
     * @param path Path to the directory
     * @return String list of all files in the directory
     */
    String[] listFiles(String path);

    /**
     * Delete the file or directory at the path
     *
     * @param path Path to the file or directory to be deleted
     * @return true if success else false
     */
    boolean deleteFile(String path) throws SecurityException, IllegalArgumentException;


    /**
     * MD5 of the whole file
     *
     * @param path Path to the file
     * @return The MD5 digest of the file's data
     */
    byte[] md5(String path);

    /**
     * Read chunk of the file
     *
     * @param path  Path to the file
     * @param start Offset from which to read
     * @param size  Length to read from offset
     * @return data read from the file
     */
    byte[] readFileChunk(String path, long start, long size);

    /**
     * Write chunk of data to the file
     *
     * @param path  Path to the file
     * @param start Offset from which to write
     * @param data  Data to be written
     */
    long writeFileChunk(String path, long start, byte[] data);

    /**
     * Delete files
     *
     * @param paths List of files to be deleted
     * @return true if success else false
     */
    boolean deleteFiles(String[] paths) throws SecurityException, IllegalArgumentException, UnsupportedOperationException;

    /**
     * @return Gets the size in bytes
     */
    long getFileSize(String path);

    /**
     * Read partial file
     *
     * @param path Path of the file
     * @return One dimensional array of bytes
     */
    byte[] readFileRange(String path, long start, long end);

    /**
     * Get the parent folder path from variable path
     */
    String getParentPath(String path);

    /**
     * @return Return the creation time
     */
    long getCreationTime(String path);

    /**
     * Create new directory at the path
     *
     * @return true if success else false
     */
    boolean createDirectory(String path);

    /**
     * @return The time that the file was last modified
     */
    long getLastModified(String path);

    /**
     * Set the time that the file was last modified
     *
     * @param path Path of the file
     * @param time The time
     * @return True if the file was modified else false
     */
    boolean setLastModified(String path, long time);

    /**
     * Returns true on success. It may throw SecurityException or IllegalArgumentException instead
     * of returning false.
     */
    boolean renameFile(String path, String newName) throws SecurityException, IllegalArgumentException;

    /**
     * @return If file or a directory is hidden
     */
    boolean isHidden(String path);

    /**
     * @return The time that the file was last accessed
     */
    long getAccessTime(String path);

    /**
     * @return If the file is readable from the given path
     */
    boolean isReadable(String path);

    /**
     * @return Get filename from path
     */
    String getFileName(String path);

    /**
     * With a null delegate every method returns a neutral value: null for arrays and strings,
     * false for booleans, 0 for longs. Callers cannot tell these from real results; for example,
     * getFileSize of an empty file is also 0.
     */
    class ForwardingFileUtils implements FileUtils {
        private final FileUtils delegate;

        public ForwardingFileUtils(FileUtils delegate) {
            this.delegate = delegate;
        }

        @Override
        public String[] listFiles(String path) {
            if (null != delegate) {
                return delegate.listFiles(path);
            }

            // Returns null, not an empty array, so callers must check before iterating.
            return null;
        }

        @Override
        public boolean deleteFile(String path) throws SecurityException, IllegalArgumentException {
            // Exceptions thrown by the delegate propagate unchanged. Only a missing delegate
            // yields false.
            if (null != delegate) {
                return delegate.deleteFile(path);
            }
            return false;
        }

        @Override
        public byte[] readFileChunk(String path, long start, long size) {
            if (null != delegate) {
                return delegate.readFileChunk(path, start, size);
            }
            return null;
        }

        @Override
        public byte[] md5(String path) {
            if (null != delegate) {
                return delegate.md5(path);
            }
            return null;
        }

        @Override
        public boolean deleteFiles(String[] paths) throws SecurityException, IllegalArgumentException, UnsupportedOperationException {
            if (null != delegate) {
                return delegate.deleteFiles(paths);
            }
            return false;
        }

        @Override
        public long getFileSize(String path) {
            if (null != delegate) {
                return delegate.getFileSize(path);
            }
            // 0 is also the real size of an empty file.
            return 0;
        }

        @Override
        public byte[] readFileRange(String path, long start, long end) {
            if (null != delegate) {
                // start and end pass through unchanged; whether end is inclusive is up to the
                // delegate.
                return delegate.readFileRange(path, start, end);
            }
            return null;
        }

        @Override
        public String getParentPath(String path) {
            if (null != delegate) {
                return delegate.getParentPath(path);
            }
            return null;
        }

        @Override
        public long getCreationTime(String path) {
            if (null != delegate) {
                return delegate.getCreationTime(path);
            }
            return 0;
        }

        @Override
        public long writeFileChunk(String path, long start, byte[] data) {
            if (null != delegate) {
                return delegate.writeFileChunk(path, start, data);
            }
            // 0 here is indistinguishable from a write of zero bytes.
            return 0;
        }

        @Override
        public boolean createDirectory(String path) {
            if (null != delegate) {
                return delegate.createDirectory(path);
            }
            // false here is indistinguishable from a file that really does not exist.
            return false;
        }

        @Override
        public long getLastModified(String path) {
            if (null != delegate) {
                return delegate.getLastModified(path);
            }
            return 0;
        }

        @Override
        public boolean setLastModified(String path, long time) {
            if (null != delegate) {
                return delegate.setLastModified(path, time);
            }
            return false;
        }

        @Override
        public boolean renameFile(String path, String newName) throws SecurityException, IllegalArgumentException {
            if (null != delegate) {
                return delegate.renameFile(path, newName);
            }
            return false;
        }

        @Override
        public boolean isHidden(String path) {
            if (null != delegate) {
                return delegate.isHidden(path);
            }
            return false;
        }

        @Override
        public long getAccessTime(String path) {
            if (null != delegate) {
                return delegate.getAccessTime(path);
            }
            return 0;
        }

        @Override
        public boolean isReadable(String path) {
            if (null != delegate) {
                return delegate.isReadable(path);
            }
            return false;
        }

        @Override
        public String getFileName(String path) {
            if (null != delegate) {
                return delegate.getFileName(path);
            }
            return null;
        }
    }

    @Keep
    interface Client {
    }

}
