package com.galsario.remote.utils.rolling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Using date pattern and  also FileCheck dependency to provide the rolling file name
 */

public class DateRollingFileConfig extends DefaultRollingFileConfig {
    // generate the date string used in file name
    private final DateFormat parseFormat; // used to transform given dateText to date object
    private final String dateText; // given text with a date pattern used in parseFormat
    @NonNull
    private final SimpleDateFormat fileDateFormat; // date format used in pattern when constructing file name
    private final FileChecker fileChecker;
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Advanced by getIndexString and restarted by getActiveFile.
     */
    private int index;

    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    @Nullable
    public RollingFileInfo getActiveFile() {
            // Each search starts from the bare name. With name "app", extension ".log" and
            // separator ".", candidates are app.<date>.log, app.<date>.1.log, app.<date>.2.log
            // until one does not exist.
            index = 0;
            try {
                String filename;
                File file;
                String fullPath;
                do {
                    filename = getRollingName();
                    fullPath = new FileNameBuilder()
                            .setDirectory(directory).setFilename(filename).setExtension(extension)
                            .build();
                    file = new File(fullPath);
                } while (fileChecker.exists(file)); // retry next index if file exists
                String justFilename = extension != null ? filename + extension : filename;
                return new RollingFileInfo(justFilename,fullPath,directory);
            } catch (IllegalArgumentException e) {
                logger.warn("getActiveFile exception:\n", e);
                return null;
            }
    }

    /**
     * Uses dateText only when it parses. Otherwise the current time is read on every call, so
     * names within one search may straddle a date change.
     */
    protected String getDateString() {
        Date targetDate = null;
        if (!StringUtils.isEmpty(dateText) && parseFormat != null) { // try to parse if possible
            try {
                targetDate = parseFormat.parse(dateText);
            } catch (ParseException e) {
                logger.warn("getDateString ParseException:\n", e);
            }
        }
        if (targetDate == null) {
            targetDate = new Date();
        }
        return fileDateFormat.format(targetDate);
    }

    /**
     * With indexPattern "x" and separator ".", successive calls give "", "x", "x.x", "x.x.x".
     */
    @NonNull
    protected String getIndexString() {
        // first pattern "" for backward compatibility
        if (index++ == 0) return "";
        // index ++ can reduce one level intentation of if - else
        // without a pattern the index is a number: 2 -> "1", 3 -> "2"
        if (StringUtils.isEmpty(indexPattern)) return  String.valueOf(index - 1);
        String indexString = indexPattern;
        // index start from 1, append pattern index-1 from first to pattern
        for (int i = 1; i < index - 1; i++) {
            indexString += separator + indexPattern;
        }
        return indexString;
    }

    /**
     * Computing the index first advances the counter for the next candidate. An empty name makes
     * the date lead.
     */
    protected String getRollingName() {
        // name + date + index
        String index = getIndexString();
        return (StringUtils.isEmpty(name) ? "" : name + separator)
                + getDateString()
                + (StringUtils.isEmpty(index) ? "" : separator + index);
    }

    @VisibleForTesting
    public DateRollingFileConfig(@Nullable String datePattern, @Nullable String dateText, @Nullable String parsePattern, FileChecker fileChecker) {
        // Uses the default locale, unlike parseFormat, which uses Locale.US.
        this.fileDateFormat = new SimpleDateFormat(StringUtils.isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
        this.dateText = dateText;
        this.parseFormat = parsePattern == null ? null : new SimpleDateFormat(parsePattern, Locale.US);
        this.fileChecker = fileChecker;
        // A null checker is rejected.
        if (fileChecker == null) {
            throw new IllegalArgumentException("Argument fileUtils should not null");
        }
    }
    /**
     * @param datePattern used to customized date pattern in file name
     */
    public DateRollingFileConfig(@Nullable String datePattern) {
        // No parse source, so the current date is always used, and existence is checked on the
        // real file system.
        this.fileDateFormat = new SimpleDateFormat(StringUtils.isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
        this.dateText = null;
        this.parseFormat = null;
        this.fileChecker = new DefaultFileChecker();
    }
}
