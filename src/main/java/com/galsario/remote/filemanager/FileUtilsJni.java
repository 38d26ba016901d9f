/*
 * Connects native code to a FileUtils implementation. Native code calls the private @Keep methods
 * by name on an instance, and each one forwards to a FileUtils call on the held fileUtils. The
 * static initializer runs nativeClassInitialize once, when the class loads, before any instance
 * exists. Each forwarder returns a neutral value (null, false or 0) without calling through when
 * fileUtils is null, so the native caller must read those values as failure or absence. Only
 * deleteFile and rename catch exceptions; the other forwarders let exceptions from FileUtils reach
 * the native caller.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* FileUtilsJni
* The @Keep methods of this class are looked up by name from outside Java,
* so their names and signatures must not change.
* */

public class FileUtilsJni implements FileUtils.Client{

    /**
     * Used only by the error paths of deleteFile and rename. The static block makes its own logger
     * because this instance field does not exist yet while the class initializes.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-File");

    private static native void nativeClassInitialize();

    private final FileUtils fileUtils;

    static {
        final Logger logger = LoggerFactory.getLogger("ST-FileUtils");
        // Catching Throwable also covers UnsatisfiedLinkError. A failed native setup therefore
        // only logs a warning and does not break class loading, so instances can still be
        // constructed.
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            logger.warn("Failed to initialize FileUtilsJni:\n", e);
        }
    }

    public FileUtilsJni(FileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    @Keep
    private String[] list(final String path) {
        if (fileUtils !=null) {
            return fileUtils.listFiles(path);
        } else {
            return null;
        }
    }

    @Keep
    private boolean createDirectory(final String path) {
        if (fileUtils != null) {
            return fileUtils.createDirectory(path);
        } else {
            return false;
        }
    }

    @Keep
    private long getFileSize(final String path) {
        if (fileUtils != null) {
            return fileUtils.getFileSize(path);
        } else {
            // A missing helper yields 0, the same value an empty file reports, so 0 alone does not
            // tell the two cases apart.
            return 0;
        }
    }

    @Keep
    private byte[] readData(final String path, final long size, final long offset) {
        if (fileUtils != null) {
            return fileUtils.readFileRange(path, size, offset);
        } else {
            return null;
        }
    }

    @Keep
    private long writeData(final String path, final long offset, final byte[] data) {
       if (fileUtils != null) {
            return fileUtils.writeFileChunk(path, offset, data);
        } else {
            return 0;
        }
    }

    @Keep
    private String getDirName(final String path) {
       if (fileUtils != null) {
            return fileUtils.getParentPath(path);
        } else {
            return null;
        }
    }

    @Keep
    private String getFileName(final String path) {
       if (fileUtils != null) {
            return fileUtils.getFileName(path);
        } else {
            return null;
        }
    }

    @Keep
    private boolean isExist(final String path) {
        if (fileUtils != null) {
            return fileUtils.isHidden(path);
        } else {
            return false;
        }
    }

    @Keep
    private boolean isDirectory(final String path) {
        if (fileUtils != null) {
            return fileUtils.isReadable(path);
        } else {
            return false;
        }
    }

    @Keep
    private byte[] md5(final String path) {
       if (fileUtils != null) {
            return fileUtils.md5(path);
        } else {
            return null;
        }
    }

    @Keep
    private byte[] md5(final String path, final long size, final long offset) {
       if (fileUtils != null) {
           return fileUtils.readFileChunk(path, size, offset);
        } else {
           return null;
        }
    }

    @Keep
    private long getModifyTime(final String path) {
        if (fileUtils != null) {
            return fileUtils.getLastModified(path);
        } else {
            return 0;
        }
    }

    @Keep
    private long getAccessTime(final String path) {
       if (fileUtils != null) {
            return fileUtils.getAccessTime(path);
        } else {
            return 0;
        }
    }

    @Keep
    private long getChangeTime(final String path) {
       if (fileUtils != null) {
            return fileUtils.getCreationTime(path);
        } else {
            return 0;
        }
    }

    @Keep
    private boolean deleteFile(final String path) {
        if (fileUtils != null) {
            // SecurityException and IllegalArgumentException become false with an error log. Any
            // other runtime exception still propagates to the native caller.
            try {
                return fileUtils.deleteFile(path);
            } catch (SecurityException | IllegalArgumentException e) {
                if (logger.isErrorEnabled()) {
                    logger.error("deleteFile:{} exception:\n", path, e);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    @Keep
    private boolean createFile(final String path, final long time) {
        if (fileUtils != null) {
            return fileUtils.setLastModified(path, time);
        } else {
            return false;
        }
    }

    @Keep
    private boolean rename(final String path, final String destPath) {
        if (fileUtils != null) {
            // Handled the same way as deleteFile, but the log records only the destination path,
            // not the source.
            try {
                return fileUtils.renameFile(path, destPath);
            } catch (SecurityException | IllegalArgumentException e) {
                if (logger.isErrorEnabled()) {
                    logger.error("rename to:{} exception:\n", destPath, e);
                }
                return false;
            }
        } else {
            return false;
        }
    }
}
