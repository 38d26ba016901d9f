package com.galsario.remote.mail;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Compresses the files of a log directory into a zip file on a background thread.
 *
 * Use {@link ZipCallback#onComplete(String)} to receive the result.
 *
 * </pre>
 */
public class LogZipper {
    private final Logger log = LoggerFactory.getLogger("ST-Utils");

    private final String directoryName = "email";
    private final String zipFileName = "log.zip";


    private final Future compressionFuture;


    private final File logDir;
    private final ZipCallback callback;

    /**
     * Compression starts as soon as the object is built. The callback runs on the worker thread,
     * not the caller's.
     */
    public LogZipper(File logDir, ZipCallback callback) {
        this.logDir = logDir;
        this.callback = callback;
        this.compressionFuture = ThreadHelper.submitNamed(new CompressionTask(),"CompressionTask");
    }

    public interface ZipCallback {
        void onComplete(String filePath);
    }

    /**
     * The callback always fires exactly once per run. It gets null when logDir is null or missing,
     * has no entries, or holds only subdirectories, and when writing the zip fails.
     */
    private class CompressionTask implements Runnable {
        @Override
        public void run() {
            // create output directory
            File outputDir = null;
            if (logDir != null && logDir.exists()) {
                String outputDirPath = logDir.getAbsolutePath() + File.separator + directoryName
                        + File.separator;
                // Old output is cleared before the folder is recreated, so an earlier log.zip is
                // not left behind.
                FileUtils2.deleteTmpFolder(new File(outputDirPath));
                outputDir = createOutputDir(outputDirPath);
            }

            // zip content
            String result = null;
            if (outputDir != null) {
                final List<File> contentFolders = new ArrayList<>();
                final File[] logFiles = logDir.listFiles();
                if (logFiles != null) {
                    // Subdirectories are skipped, and the "email" output folder is one of them.
                    // This keeps the zip from containing its own output or nested folders.
                    for (File logFile : logFiles) {
                        // bypass directory contents
                        if (logFile.isDirectory())
                            continue;

                        contentFolders.add(logFile);
                    }
                }

                if (contentFolders.size() > 0) {
                    try {
                        String filePath = outputDir.getAbsolutePath() + File.separator
                                + zipFileName;
                        FileUtils2.zipFiles(contentFolders, filePath);
                        result = filePath;
                    } catch (Exception e) {
                        log.warn("Exception:\n", e);
                    }
                }
            }

            // report result
            callback.onComplete(result);
        }
    }

    /**
     * Returns null when logDir has no entries, which skips the zip step entirely.
     */
    private File createOutputDir(String dirName) {
        File[] logFiles = logDir.listFiles();
        if (logDir.exists() && logFiles != null && logFiles.length > 0) {
            return FileUtils2.createTmpFolder(dirName);
        }
        return null;
    }

    /**
     * Stop the execution of the process.
     */
    public void cancel() {
        // cancel(true) interrupts the task if it is running. The output folder is then deleted, so
        // a partly written zip is removed.
        if (compressionFuture != null) {
            compressionFuture.cancel(true);
        }

        if (logDir != null && logDir.exists()) {
            String dirPath = logDir.getAbsolutePath() + File.separator + directoryName;
            File outputDir = new File(dirPath);
            FileUtils2.deleteTmpFolder(outputDir);
        }
    }
}
