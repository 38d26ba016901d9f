/*
 * LogFileProvider builds the log file path lazily in a "log" folder under the app's external files
 * directory. It creates the folder on first use and caches the File after that; with the defaults
 * the file is log/galsario.log.
 */
package com.galsario.remote;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFileProvider {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");

    private final Context context;

    private String baseName = "galsario";
    private String extension = "log";
    private File logFile;

    public LogFileProvider(Context context) {
        this.context = context;
    }

    @Nullable
    public File getLogFile() {
        // Only the first successful call builds the path, so setBaseName after that leaves the
        // cached file unchanged.
        if (logFile == null) {
            try {
                File filePath = context.getExternalFilesDir(null);
                File dirPath = new File(filePath, "/log");
                dirPath.mkdirs();
                String fileName = String.format(Locale.US, "%s.%s", baseName, extension);
                logFile = new File(dirPath, fileName);
            } catch (Exception e) {
                // On failure logFile stays null: this call returns null and the next call tries
                // again.
                LOG.warn("Failed to get external storage\n", e);
            }
        }
        return logFile;
    }

    public String getBaseName() {
        return baseName;
    }

    public LogFileProvider setBaseName(String baseName) {
        this.baseName = baseName;
        return this;
    }
}
