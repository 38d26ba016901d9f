/*
 * Gathers file-system helpers: zipping files and folders, trimming a file list to a byte budget,
 * deleting, copying, measuring free and used space, and splitting paths in slash, backslash or URI
 * form. addToZip and addDirectoryToZip call each other to walk a folder tree into the one
 * ZipOutputStream that zipFiles opens and closes. OLDEST_FIRST sorts a list into the oldest-first
 * order trimFilesToSize expects, and VIDEO_FILTER passes directories so listFilesFiltered can
 * recurse through them. Most failures are logged to the "ST-Upload" logger and become a false,
 * null or partial result, while zipping throws.
 */
package com.galsario.remote.utils;

import android.os.StatFs;
import android.webkit.MimeTypeMap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils2 {

    private final static Logger LOG = LoggerFactory.getLogger("ST-Upload");

    /**
     * File Path separator define
     */
    @IntDef({TYPE_DEFAULT, TYPE_WINDOWS, TYPE_URI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PathType {}

    /**
     * These values select how getFileName, getParentPath and getSeparator split a path; only
     * getParentPath treats TYPE_URI differently from TYPE_DEFAULT.
     */
    public static final int TYPE_DEFAULT = 0; //Slash ( / )
    public static final int TYPE_WINDOWS = 1; //Backslash ( \ )
    public static final int TYPE_URI     = 2;

    /**
     * The Unix separator character.
     */
    public static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    public static final char WINDOWS_SEPARATOR = '\\';

    public static final Comparator<File> OLDEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return Long.compare(f1.lastModified(), f2.lastModified());
        }
    };

    public static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Negating the comparison reverses the order, so the newest modification time sorts
            // first.
            return -Long.compare(f1.lastModified(), f2.lastModified());
        }
    };

    public static final FileFilter VIDEO_FILTER = new FileFilter() {
        private final String[] extensions = new String[] {"mp4"};

        @Override
        public boolean accept(File file) {
            // Directories always pass so listFilesFiltered, which applies the filter at every
            // level, can descend into them; among files, only names ending in "mp4", in any case,
            // pass.
            if (file.isDirectory()) return true;

            for (String extension : extensions) {
                if (file.getName().toLowerCase(Locale.US).endsWith(extension)) {
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * A directory recurses. A file becomes one entry named by its file name under path.
     */
    private static void addToZip(String path, String srcFile, ZipOutputStream zip)
            throws Exception {

        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addDirectoryToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[1024];
            int len;
            try (FileInputStream in = new FileInputStream(srcFile)) {
                // Entry names follow the folder path, so zipFiles of /x/photos holding a.jpg and
                // sub/b.jpg yields "photos/a.jpg" and "photos/sub/b.jpg"; an empty folder adds no
                // entry.
                zip.putNextEntry(new ZipEntry(path.equals("") ? folder.getName()
                        : path + "/" + folder.getName()));
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            }
        }
    }

    private static void addDirectoryToZip(String path, String srcFolder, ZipOutputStream zip)
            throws Exception {
        File folder = new File(srcFolder);

        // Each child goes back to addToZip with this folder's name appended to path, so nesting in
        // the archive matches the tree below the folder passed to zipFiles.
        for (String fileName : folder.list()) {
            if (path.equals("")) {
                addToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {
                addToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

    /**
     * Remove files from the head of the list until the combined length <= sizeLimit;
     * the last file of the list is never removed
     * @param files list of files, oldest first
     * @param sizeLimit size limit in bytes; no trimming when <= 0
     */
    public static void trimFilesToSize(@Nullable List<File> files, long sizeLimit) {
        // Trace with sizes 5, 4, 3 and limit 8: the running total reaches 9 at the second file, so
        // the first is removed and deleted, and the recursive pass over 4, 3 totals 7 and stops.
        // The list must allow remove(0), and a file leaves the list even when its delete fails.
        if (files == null || files.size() == 0) return;
        long total_length = 0;
        if (sizeLimit > 0) {
            for (File f: files) {
                total_length += f.length();
                if (total_length > sizeLimit) {
                    if (files.size() > 1) { // oldest file should be removed
                        // After remove(0) this loop's iterator must not advance again, which the
                        // break after the recursive call ensures.
                        File oldestFile = files.remove(0);
                        try {
                            if (!oldestFile.delete())
                                LOG.warn("Delete pre-existed file:{} failed", oldestFile);
                        } catch (Exception e) {
                            LOG.warn("Try to delete file exception:\n", e);
                        }
                        // Recurse until the remaining files fit the limit
                        trimFilesToSize(files, sizeLimit);
                    }
                    // The last file is kept even if it alone exceeds the limit
                    break;
                }
            }
        }
    }

    /**
     * Deletes everything below file depth first, so each subfolder is empty before its own delete;
     * file itself is kept, and a null or non-directory argument does nothing.
     */
    public static void deleteRecursively(@Nullable File file) {
        if (file != null && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    if (!f.delete()) LOG.warn("Delete file:{} failed", f);
                } else if (f.isDirectory()) {
                    deleteRecursively(f);
                    if (!f.delete()) LOG.warn("Delete directory:{} failed", f);
                }
            }
        }
    }

    public static void zipFiles(List<File> files, String output)
            throws FileNotFoundException, IOException, Exception {
        // Closing the stream finishes the archive; an exception from any file propagates after the
        // stream is closed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output))) {
            for (File file: files) {
                if (file.isDirectory()) {
                    addDirectoryToZip("", file.getAbsolutePath(), zip);
                } else {
                    addToZip("", file.getAbsolutePath(), zip);
                }
            }
            zip.flush();
        }
    }

    /**
     * Copies in 1 KB chunks, creating or truncating newPath; result turns true only after the last
     * write and flush, and any exception is logged and yields false.
     */
    public static boolean copyFile(@NonNull String oldPath, @NonNull String newPath) {
        boolean result = false;
        try {
            try (InputStream inputStream = new FileInputStream(oldPath);
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {

                int byteread;
                byte[] buffer = new byte[1024];
                while ((byteread = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteread);
                }
                fileOutputStream.flush();
                result = true;
            }
        } catch (Exception e) {
            LOG.error("copy file error :\n", e);
        }

        return result;
    }

    /**
     * Create the tmp folder if it does not exist yet
     * @return the tmp folder
     * @param path : new folder path
     */
    public static File createTmpFolder(String path) {
        File tmpFolder = new File(path);
        // An existing path is returned unchanged, even when it is a plain file.
        if (tmpFolder.exists() || tmpFolder.isDirectory()) {
            return tmpFolder;
        }
        try {
            // mkdirs also creates missing parents; the returned File is the same whether creation
            // worked or not.
            tmpFolder.mkdirs();
            LOG.trace("createTmpFolder:{}", tmpFolder);
        } catch (Exception e) {
            LOG.error("Create a tmp dir exception:\n", e);
        }
        return tmpFolder;
    }

    /**
     * Delete the tmp folder
     */
    public static void deleteTmpFolder(File tmpFolder) {
        LOG.trace("deleteTmpFolder:{}",tmpFolder);
        if(tmpFolder==null || !tmpFolder.exists()){
            return;
        }
        // Only direct entries are deleted, each with a single delete call; the folder's own delete
        // succeeds only once it is empty.
        if (tmpFolder.isDirectory()) {
            String[] files = tmpFolder.list();
            //delete all the files in the folder
            for (int i = 0; i < files.length; i++) {
                File file = new File(tmpFolder, files[i]);
                if (!file.delete()) LOG.warn("Delete tmp file:{} failed", file);
            }
        }
        try {
            if (!tmpFolder.delete()) LOG.warn("Delete tmp folder:{} failed", tmpFolder);
        } catch (Exception e) {
            LOG.error("delete tmp folder exception:\n", e);
        }
    }

    /**
     * Bytes free to apps are available blocks times block size, e.g. 1000 blocks of 4096 bytes
     * give 4,096,000; an empty path gives 0.
     */
    public static long getAvailableSpace(String path) {
        if (StringUtils.isEmpty(path)) return 0;
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Only the last path segment is examined: "a.b/c" gives null, "x/y.tar.gz" gives "gz",
     * ".hidden" gives "hidden", and "name." gives "".
     */
    public static final String getFileExtension(String path) {
        if (StringUtils.isEmpty(path)) return null;
        String fileName = new File(path).getName();
        int lastDot = fileName.lastIndexOf('.');
        return (lastDot) >= 0 ? fileName.substring(lastDot + 1) : null;
    }

    public static String getFileName(String aPathStr, @PathType int type) {
        String fileName = null;
        if (aPathStr == null) {
            fileName = null;
        } else if (TYPE_WINDOWS == type) {
            // Trailing backslashes are stripped first, so "C:\a\b\" gives "b", and a path with no
            // backslash is returned whole; other types use File.getName, which splits on the
            // platform separator.
            String winPath = trimTrailingChar(aPathStr, WINDOWS_SEPARATOR);
            if (winPath == null)
                return null;
            else {
                int pos = winPath.lastIndexOf(WINDOWS_SEPARATOR);
                fileName = (pos != -1) ? winPath.substring(pos + 1) : winPath;
            }
        } else  {
            fileName = new File(aPathStr).getName();
        }
        return fileName;
    }

    /**
     * Walk through the aPath folder and calculate its size, including the sub-folder entries.
     */
    public static long getFolderSize(@Nullable File aPath){
        // Each subfolder adds the length File reports for the folder entry itself plus the sum of
        // its contents; null or a non-directory gives 0.
        long result = 0;
        if (aPath == null) return result;
        if(!aPath.isDirectory()){
            return 0;
        }
        //Walk through the aPath folder
        for (File file : aPath.listFiles()) {
            if(file.isFile()){
                result+=file.length();
            }else if(file.isDirectory()){
                result += file.length();
                result += getFolderSize(file);
            }
        }
        return result;
    }

    @Nullable
    public static String getMimeType(String file) {
        String extension = getFileExtension(file);
        if (StringUtils.isEmpty(extension)) return null;
        // The extension is passed as found, case unchanged; getMimeTypeFromExtension returns null
        // when the map has no entry for it.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getParentPath(String aPathStr, @PathType int type) {
        String parentPath = null;
        if (aPathStr == null)
            parentPath = null;
        else if (TYPE_WINDOWS == type) {
            String winPath = trimTrailingChar(aPathStr,WINDOWS_SEPARATOR);
            if (winPath == null)
                return null;
            else {
                // For TYPE_WINDOWS, "C:\a\b" gives "C:\a" and a path with no backslash gives null.
                int pos = winPath.lastIndexOf(WINDOWS_SEPARATOR);
                parentPath = (pos != -1) ? winPath.substring(0, pos) : null;
            }
        } else if (TYPE_URI == type) {
            try {
                // URLDecoder also turns '+' into a space. Trace: "primary%3ADCIM%2FCamera%2Fa.mp4"
                // decodes to "primary:DCIM/Camera/a.mp4"; the part after the last ':' is
                // "DCIM/Camera/a.mp4", whose parent is "DCIM/Camera"; with no '/' the result is
                // "".
                String path = URLDecoder.decode(aPathStr, StandardCharsets.UTF_8.name());
                String[] eles = path.split("\\:");
                if (eles.length > 0) {
                    String lastPath = eles[eles.length -1];
                    if (lastPath.contains("/")) {
                        parentPath = lastPath.substring(0, lastPath.lastIndexOf("/"));
                    } else {
                        parentPath = "";
                    }
                }
            } catch (UnsupportedEncodingException e) {
                LOG.warn("decode uri:{} failed!", aPathStr);
            }
        } else {
            parentPath = (new File(aPathStr)).getParent();
        }
        return parentPath;
    }

    /**
     * List all the files in the target file
     * @param file : folder
     * @param recursive : if need traverse it's sub-folder. True => List all sub-files;
     *                                                      False => Only list one layer files
     * @param filter : filter
     * @return : The files found; empty if file is not a folder
     */
    public static List<File> listFilesFiltered(File file, boolean recursive, @Nullable FileFilter filter) {
        if(file==null || !file.isDirectory()){
            return new ArrayList<>();
        }

        List<File> results = new ArrayList<>();
        // The filter runs at every level, on folders as well as files, so a filter that rejects
        // folders stops recursion; a null filter accepts all. Only files are added, never folders.
        File[] files = file.listFiles(filter);
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    results.add(f);
                } else if (recursive && f.isDirectory()) {
                    List<File> subFiles = listFilesFiltered(f, true, filter);
                    results.addAll(subFiles);
                }
            }
        }

        return results;
    }

    public static String getSeparator(@PathType int type) {
        String separator;
        if (type == TYPE_WINDOWS) {
            // This is two backslash characters, a regular expression matching one backslash, so it
            // works with String.split; the default "/" needs no escaping.
            separator = "\\\\";
        } else {
            separator = "/";
        }
        return separator;
    }

    public static String trimTrailingChar(String str, char c) {
        if (str == null) return null;
        int n = str.length();
        // Example: "C:\a\\" with '\' gives "C:\a"; a string made only of c gives "".
        while (n > 0 && c == str.charAt(n - 1))
            --n;
        return (n <= 0) ? "" : str.substring(0, n);
    }
}
