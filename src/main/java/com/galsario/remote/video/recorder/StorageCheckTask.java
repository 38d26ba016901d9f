/*
 * Trims recording files in a storage directory down to a size limit, then runs a follow-up action.
 * Path, limit and directory are checked on the caller's thread, and any failed check returns
 * without running the follow-up. Listing, ordering oldest first, trimming and the follow-up run on
 * one background thread shared by all instances, so checks queue and run one after another.
 */
package com.galsario.remote.video.recorder;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageCheckTask extends RecordingAction.NullSafeAction {
    private final Logger logger = LoggerFactory.getLogger("ST-Recording");
    /**
     * A single thread shared by every task, so tasks execute in the order submitted and never
     * overlap.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final String storagePath;
    private final FileFilter filter;
    private final long sizeLimit;

    public StorageCheckTask(RecordingAction action, String storagePath, long sizeLimit, FileFilter filter) {
        super(action);
        this.storagePath = storagePath;
        this.sizeLimit = sizeLimit;
        this.filter = filter;
    }


    @Override
    public void run() {
        logger.trace("");
        if (StringUtils.isEmpty(this.storagePath)) {
            logger.warn("recording storage path invalid");
            return;
        }

        // A zero or negative limit means unlimited, and the follow-up action is skipped as well.
        if (sizeLimit <= 0) {
            logger.trace("no need do check the recording storage file size");
            return;
        }

        final File outputDir = new File(this.storagePath);
        if (!outputDir.isDirectory()) {
            logger.warn("recording storage path is not a dir");
            return;
        }

        final FileFilter filter = this.filter;
        EXECUTOR.execute(() -> {
            List<File> fileList = FileUtils2.listFilesFiltered(outputDir, true, filter);
            if (fileList != null) {
                // Sorting puts the oldest recordings at the front of the list handed to
                // trimFilesToSize.
                Collections.sort(fileList, FileUtils2.OLDEST_FIRST);
                FileUtils2.trimFilesToSize(fileList, sizeLimit);
            }
            // The delegate runs on the executor thread after trimming, even when the listing
            // returned null.
            super.run();
        });

    }

    /**
     * Accepts every directory and any file whose lowercased name matches one of the suffixes and
     * one of the prefixes. An empty list matches anything.
     */
    public static class SuffixPrefixFilter implements FileFilter {

        private final List<String> suffixes = new ArrayList<>();
        private final List<String> prefixes = new ArrayList<>();

        public SuffixPrefixFilter(String[] suffixes, String[] prefixes) {
            if (suffixes != null) {
                this.suffixes.addAll(Arrays.asList(suffixes));
            }
            if (prefixes != null) {
                this.prefixes.addAll(Arrays.asList(prefixes));
            }
        }

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            // Only the file name is lowercased, so suffixes and prefixes must be given in lower
            // case to match: with suffix ".mp4", "REC_1.MP4" becomes "rec_1.mp4" and is accepted.
            final String fileName = file.getName().toLowerCase(Locale.US);
            boolean acceptSuffix = suffixes.size() > 0 ? false : true;
            boolean acceptPrefix = prefixes.size() > 0 ? false : true;
            for (String suffix : suffixes) {
                if (fileName.endsWith(suffix)) {
                    acceptSuffix = true;
                    break;
                }
            }

            for (String prefix : prefixes) {
                if (fileName.startsWith(prefix)) {
                    acceptPrefix = true;
                    break;
                }
            }
            return acceptSuffix && acceptPrefix;
        }
    }
}
