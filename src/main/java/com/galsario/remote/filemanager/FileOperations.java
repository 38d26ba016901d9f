/*
 * Implements the FileUtils operations on local filesystem paths, using java.io.File for listing,
 * deleting, renaming and sizing, and java.nio.file attributes for timestamps on Android O (API 26)
 * and later. Each method first rejects a path that StringUtils.isEmpty flags and returns a neutral
 * value such as null, false or 0. Most methods catch their exceptions, log them to the "ST-File"
 * logger and return a fallback value instead of throwing. The static logger is the only shared
 * state, so calls need no particular order. Some methods reuse others: readFileRange sizes the
 * file with getFileSize, and below API 26 getCreationTime and getAccessTime both return
 * getLastModified.
 */
package com.galsario.remote.filemanager;

import android.os.Build;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileOperations implements FileUtils {
  private static final Logger logger = LoggerFactory.getLogger("ST-File");

  /**
   * Each entry comes from File.getPath on a child, so a relative input path yields relative
   * entries. A missing path, a non-directory and an empty directory all give null, never an empty
   * array.
   */
  @Override
  public String[] listFiles(String path) {
    if (StringUtils.isEmpty(path))
      return null;

    File file = new File(path);
    if ((!file.exists()) || (!file.isDirectory()))
      return null;
    try {
      File[] files = file.listFiles();
      // File.listFiles returns null when the directory cannot be read, so that case and the
      // zero-entry case end in the same null result.
      if ((files == null) || (files.length == 0)) {
        return null;
      }

      List<String> resultsTempList = new ArrayList<String>();
      for (File f : files) {
        resultsTempList.add(f.getPath());
      }

      return (String[])resultsTempList.toArray(new String[0]);
    } catch (SecurityException e) {
      logger.error("Exception:\n", e);
    }

    return null;
  }

  /**
   * Deletes depth-first, removing children before the directory itself because File.delete fails
   * on a non-empty directory. Results from the child deletes are ignored, so only the final delete
   * decides the return value, and a child that could not be removed makes it false.
   */
  @Override
  public boolean deleteFile(String path) throws SecurityException, IllegalArgumentException {
    if (StringUtils.isEmpty(path))
      return false;

    File file = new File(path);
    if (!file.exists()) {
      return false;
    }
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if ((files != null) && (files.length > 0)) {
        for (File f : files) {
          deleteFile(f.getPath());
        }

      }

    }

    return file.delete();
  }

  @Override
  public byte[] readFileChunk(String path, long offset, long length) {
    if (StringUtils.isEmpty(path))
      return null;

    byte[] content = readFileRange(path, offset, length);
    if (content == null)
      return null;

    MessageDigest algo = null;
    try {
      algo = MessageDigest.getInstance("MD5");
      algo.update(content);
      return algo.digest();
    } catch (NoSuchAlgorithmException e) {
      logger.error("Exception:\n", e);
    }

    return null;
  }

  /**
   * Returns the 16-byte MD5 digest of the whole file, or null if the algorithm is unavailable or
   * the file cannot be opened or read.
   */
  @Override
  public byte[] md5(String path)
  {
    if (StringUtils.isEmpty(path))
      return null;

    MessageDigest algo = null;
    try {
      algo = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      logger.error("Exception:\n", e);
      return null;
    }

    try (FileInputStream fis = new FileInputStream(path);
         InputStream is = new DigestInputStream(fis, algo)) {
      byte[] buffer = new byte[8192];
      // The loop body is empty because DigestInputStream updates the digest as a side effect of
      // every read, and the 8 KB buffer keeps memory use the same for any file size.
      while (is.read(buffer) != -1) {
      }
    } catch (Exception e) {
      logger.error("Exception:\n", e);
      return null;
    }

    return algo.digest();
  }

  @Override
  public boolean deleteFiles(String[] paths)
          throws SecurityException, IllegalArgumentException, UnsupportedOperationException
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns 0 for an empty path and -1 for a security failure. File.length also returns 0 for a
   * missing file, so a missing file cannot be told apart from an empty one.
   */
  @Override
  public long getFileSize(String path) {
    if (StringUtils.isEmpty(path))
      return 0L;
    try {
      File file = new File(path);
      return file.length();
    } catch (SecurityException e) {
      logger.error("Exception:\n", e);
    }
    return -1L;
  }

  /**
   * Accepts only a positive length whose range ends inside the file. For a 100-byte file, offset
   * 90 with length 10 ends exactly at 100 and is read, while offset 90 with length 11 is rejected
   * and returns null.
   */
  @Override
  public byte[] readFileRange(String path, long offset, long length) {
    if (StringUtils.isEmpty(path))
      return null;

    if (length <= 0L)
      return null;

    long fileLength = getFileSize(path);

    if (length > fileLength) {
      logger.warn("read length overflow, length:{} > filesize:{}", Long.valueOf(length), Long.valueOf(fileLength));
      return null;
    }
    if ((offset >= fileLength) || (offset + length > fileLength)) {
      logger.warn("read offset overflow, offset:{} + length:{} > filesize:{}", new Object[] { Long.valueOf(offset), Long.valueOf(length), Long.valueOf(fileLength) });
      return null;
    }

    File file = new File(path);

    byte[] buffer = null;

    boolean success = false;
    try (FileInputStream reader = new FileInputStream(file)) {
      // skip may move fewer bytes than asked, so anything other than an exact skip to offset
      // leaves success false and gives null.
      if (reader.skip(offset) == offset) {
        buffer = new byte[(int)length];
        // A single read that returns fewer bytes than length also gives null instead of a partial
        // buffer.
        if (reader.read(buffer, 0, (int)length) == length)
          success = true;
      }
    } catch (IOException e) {
      logger.error("Exception:\n", e);
    }
    if (!success) {
      return null;
    }

    return buffer;
  }

  /**
   * The path is canonicalized before taking the parent, so ".", ".." and symbolic links are
   * resolved first. For example "/data/x/../b/c.txt" gives "/data/b", and the root gives null
   * because it has no parent.
   */
  @Override
  public String getParentPath(String path) {
    if (StringUtils.isEmpty(path))
      return null;
    try
    {
      File file = new File(path);

      file = file.getCanonicalFile();

      return file.getParent();
    }
    catch (IOException | SecurityException e) {
      logger.error("Exception:\n", e);
    }

    return null;
  }

  /**
   * Returns seconds since the epoch, and FileTime.to drops the sub-second part. No LinkOption is
   * passed, so a symbolic link reports its target's time. An I/O or unsupported-attribute failure
   * gives 0.
   */
  @Override
  public long getCreationTime(String path)
  {
    if (StringUtils.isEmpty(path))
      return 0L;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        Path p = Paths.get(path, new String[0]);
        BasicFileAttributes attributes = Files.readAttributes(p, BasicFileAttributes.class, new LinkOption[0]);
        return attributes.creationTime().to(TimeUnit.SECONDS);
      } catch (IOException | SecurityException | UnsupportedOperationException e) {
        logger.error("Exception:\n", e);
      }

    }
    else {
      return getLastModified(path);
    }
    return 0L;
  }

  /**
   * The "rw" mode creates the file if it is absent and does not truncate it, so bytes outside the
   * written range are kept. Returns the count reported by the single channel write, or 0 for empty
   * input or on an I/O error.
   */
  @Override
  public long writeFileChunk(String path, long startPosition, byte[] content) {
    if (StringUtils.isEmpty(path))
      return 0L;
    if ((content == null) || (content.length == 0))
      return 0L;

    long writeLength = 0L;
    try (RandomAccessFile raf = new RandomAccessFile(new File(path), "rw");
         FileChannel channel = raf.getChannel()) {
      channel.position(startPosition);
      ByteBuffer buffer = ByteBuffer.wrap(content);
      writeLength = channel.write(buffer);
    } catch (IOException e) {
      logger.error("Exception:\n", e);
    }

    return writeLength;
  }

  /**
   * Returns false whenever something already exists at the path, even an existing directory, so
   * false alone does not mean the directory is missing. mkdirs also creates any missing parent
   * directories.
   */
  @Override
  public boolean createDirectory(String path)
  {
    if (StringUtils.isEmpty(path))
      return false;
    if (new File(path).exists()) {
      return false;
    }
    try {
      return new File(path).mkdirs();
    } catch (SecurityException e) {
      logger.error("Exception:\n", e);
    }
    return false;
  }

  /**
   * Both branches return whole seconds. Below API 26 the milliseconds from File.lastModified are
   * truncated, for example 5,999 ms becomes 5 s. On API 26 and later a missing file is logged and
   * gives 0.
   */
  @Override
  public long getLastModified(String path) {
    if (StringUtils.isEmpty(path))
      return 0L;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        Path p = Paths.get(path, new String[0]);
        BasicFileAttributes attributes = Files.readAttributes(p, BasicFileAttributes.class, new LinkOption[0]);
        return attributes.lastModifiedTime().to(TimeUnit.SECONDS);
      } catch (IOException | SecurityException | UnsupportedOperationException e) {
        logger.error("Exception:\n", e);
      }
    } else {
      try {
        return TimeUnit.MILLISECONDS.toSeconds(new File(path).lastModified());
      } catch (SecurityException e) {
        logger.error("Exception:\n", e);
      }
    }
    return 0L;
  }

  @Override
  public boolean setLastModified(String path, long lastModifyTimeInSec) {
    if (StringUtils.isEmpty(path))
      return false;
    if (lastModifyTimeInSec < 0L) {
      return false;
    }

    boolean ret = false;
    try {
      File file = new File(path);
      boolean created = file.createNewFile();
      if ((!created) || (lastModifyTimeInSec <= 0L)) {
        return created;
      }
      // Grow the new file to the given size by writing its last byte
      try (FileOutputStream fileOutputStream = new FileOutputStream(file);
           FileChannel fc = fileOutputStream.getChannel()) {
        int writeResult = fc.write(ByteBuffer.allocate(1), lastModifyTimeInSec - 1L);
        ret = 1 == writeResult;
      } catch (FileNotFoundException ex) {
        logger.error("Exception:\n", ex);
      }
    } catch (Exception e) {
      logger.error("Exception:\n", e);
    }
    return ret;
  }

  /**
   * The new name is checked by isPlainFileName and then joined to the source's parent directory,
   * so the file can only be renamed within its own directory.
   */
  @Override
  public boolean renameFile(String path, String name)
          throws SecurityException, IllegalArgumentException
  {
    if (StringUtils.isEmpty(path))
      return false;
    if (StringUtils.isEmpty(name)) {
      return false;
    }
    if (!isPlainFileName(name)) {
      return false;
    }
    File srcFile = new File(path);
    String parentDirPath = srcFile.getParent();
    if (StringUtils.isEmpty(parentDirPath)) {
      return srcFile.renameTo(new File(File.separator + name));
    }
    // A parent equal to the separator is the root, so it is handled apart to build "/name" rather
    // than "//name".
    if (File.separator.equals(parentDirPath)) {
      return srcFile.renameTo(new File(File.separator + name));
    }
    return srcFile.renameTo(new File(parentDirPath + File.separator + name));
  }

  /**
   * Rejects "." and "..", any '/' or platform separator, and any NUL character, so the name cannot
   * point into another directory.
   */
  private static boolean isPlainFileName(String name) {
    if (".".equals(name) || "..".equals(name))
      return false;
    return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
            && name.indexOf('\0') < 0;
  }

  @Override
  public boolean isHidden(String path)
  {
    if (StringUtils.isEmpty(path))
      return false;
    try {
      return new File(path).exists();
    } catch (SecurityException e) {
      logger.error("Exception:\n", e);
    }

    return false;
  }

  /**
   * Follows the same pattern as getCreationTime: the NIO last-access time in whole seconds on API
   * 26 and later, the last-modified time below that, and 0 after a logged failure.
   */
  @Override
  public long getAccessTime(String path) {
    if (StringUtils.isEmpty(path))
      return 0L;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        Path p = Paths.get(path, new String[0]);
        BasicFileAttributes attributes = Files.readAttributes(p, BasicFileAttributes.class, new LinkOption[0]);
        return attributes.lastAccessTime().to(TimeUnit.SECONDS);
      } catch (IOException | SecurityException | UnsupportedOperationException e) {
        logger.error("Exception:\n", e);
      }
    } else {
      return getLastModified(path);
    }

    return 0L;
  }

  @Override
  public boolean isReadable(String path)
  {
    if (StringUtils.isEmpty(path))
      return false;
    try {
      return new File(path).isDirectory();
    } catch (SecurityException e) {
      logger.error("Exception:\n", e);
    }

    return false;
  }

  /**
   * Only the path string is parsed, without touching the disk. File drops a trailing separator, so
   * "/a/b/" gives "b".
   */
  @Override
  public String getFileName(String path) {
    if (StringUtils.isEmpty(path))
      return null;
    return new File(path).getName();
  }
}
