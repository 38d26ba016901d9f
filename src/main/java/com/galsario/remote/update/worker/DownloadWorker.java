/*
 * Downloads one file into a directory and checks it against an expected digest, reporting the
 * outcome in WorkManager output Data. doWork reads URL, directory, file name, checksum and
 * checksum type from input Data and prepares the directory. It reuses an existing file whose
 * digest matches, otherwise deletes it and downloads again through startDownload. The outcome code
 * goes under RESULT_KEY and, on success, the file's absolute path under EXTRA_DATA_KEY. A single
 * DownloadService is created lazily and shared by all workers, while the listener and
 * TaskDispatcher are per instance and injected through the static consumer during construction.
 */
package com.galsario.remote.update.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.braravik.service.DownloadService;
import com.galsario.braravik.service.TaskDispatcher;
import com.galsario.remote.utils.Digests;
import com.galsario.remote.utils.work.WorkConsumer;

import java.io.File;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadWorker extends Worker {
    private static final Logger logger = LoggerFactory.getLogger("ST-Update");

    public static final String URL_KEY = "download_url";
    public static final String DIR_KEY = "download_dir";
    public static final String FILE_NAME_KEY = "file_name";
    public static final String CHECK_SUM_KEY = "check_sum";
    public static final String CHECK_SUM_TYPE_KEY = "check_sum_type";
    public static final String RESULT_KEY = "result";
    public static final String EXTRA_DATA_KEY = "extra_data";

    public static final int RESULT_OK = 0;
    /**
     * Error codes count down from RESULT_OK, giving -1 through -5, so any negative result is a
     * failure and 0 is the only success.
     */
    public static final int ERR_CREATE_DIR = RESULT_OK - 1;
    public static final int ERR_NOT_DIR = RESULT_OK - 2;
    public static final int ERR_DELETE_FAILED = RESULT_OK - 3;
    public static final int ERR_DOWNLOAD_FAILED = RESULT_OK - 4;
    public static final int ERR_EXCEPTION = RESULT_OK - 5;

    /**
     * Shared by every DownloadWorker and created on first use inside startDownload under the class
     * lock.
     */
    public static DownloadService downloader = null;

    /**
     * Both stay null unless the consumer sets them, and are passed unchanged to the download
     * service.
     */
    private DownloadService.DownloadListener listener;
    private TaskDispatcher taskCallback;

    public void setTaskCallback(TaskDispatcher taskCallback) {
        this.taskCallback = taskCallback;
    }

    public void setListener(DownloadService.DownloadListener listener) {
        this.listener = listener;
    }

    public static WorkConsumer<DownloadWorker> consumer = null;

    public DownloadWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

        // Runs during construction, before doWork, so the consumer is where setListener and
        // setTaskCallback get called.
        if (consumer != null) {
            consumer.apply(this);
        }
    }

    /**
     * Returns true only when the download reports success and the file's digest then matches
     * checkSum; a malformed URL throws before any download starts.
     */
    private static boolean startDownload(String downloadUrl,
                                         String checkSum,
                                         String checkSumType,
                                         File targetFile,
                                         DownloadService.DownloadListener listener,
                                         TaskDispatcher taskCallback) throws Exception {
        logger.trace("url:{}, checkSum:{}", downloadUrl, checkSum);
        final URL url = new URL(downloadUrl);
        final DownloadService service;
        // The class lock keeps two workers from each creating a DownloadService at the same time.
        synchronized (DownloadWorker.class) {
            if (downloader == null) {
                downloader = new DownloadService();
            }
            service = downloader;
        }
        final DownloadService.TaskInfo info =
                new DownloadService.TaskInfo.Builder(url, targetFile).build();
        boolean result = service.downloadSyncWithCallbacks(info, listener, taskCallback);
        logger.trace("taskInfo:{}, result:{}", info.getDstFile().length(), result);
        if (result) {
            return verifyChecksum(checkSum, checkSumType, targetFile);
        }
        return false;
    }

    /**
     * The comparison ignores case, so digests that differ only in letter case match; a null
     * checkSum throws NullPointerException, which doWork reports as ERR_EXCEPTION.
     */
    private static boolean verifyChecksum(String checkSum, String checkSumType, File targetFile) throws Exception {
        String fileCheckSum = Digests.digestFile(targetFile, checkSumType);
        logger.debug("fileCheckSum:{},\n{}", fileCheckSum, checkSum);
        return checkSum.equalsIgnoreCase(fileCheckSum);
    }

    /**
     * extra is null on every failure path and the absolute file path on success.
     */
    private static Data buildResult(int result, String extra) {
        final Data.Builder builder = new Data.Builder();
        builder.putInt(RESULT_KEY, result);
        builder.putString(EXTRA_DATA_KEY, extra);
        return builder.build();
    }

    @NonNull
    @Override
    public Result doWork() {

        logger.info("begin download worker");
        final Data inputData = this.getInputData();

        final String downloadUrl = inputData.getString(DownloadWorker.URL_KEY);
        final String downloadDir = inputData.getString(DownloadWorker.DIR_KEY);
        final String targetFileName = inputData.getString(DownloadWorker.FILE_NAME_KEY);
        final String checkSum = inputData.getString(DownloadWorker.CHECK_SUM_KEY);
        final String checkSumType = inputData.getString(DownloadWorker.CHECK_SUM_TYPE_KEY);
        try {
            logger.trace("download worker dir:{}, target:{}", downloadDir, targetFileName);
            // A null directory from the input makes this File constructor throw, which ends in
            // ERR_EXCEPTION.
            final File dir = new File(downloadDir);
            // mkdirs is tried only when nothing exists at the path, and a failed creation gives
            // ERR_CREATE_DIR.
            if (!dir.exists() && !dir.mkdirs()) {
                logger.error("create download apk file dir failed!");
                return Result.failure(buildResult(ERR_CREATE_DIR, null));
            }
            // Covers a path that already exists as a regular file rather than a directory.
            if (!dir.isDirectory()) {
                logger.error("download apk file dir is not dir");
                return Result.failure(buildResult(ERR_NOT_DIR, null));
            }
            final File targetFile = new File(dir, targetFileName);
            if (targetFile.exists()) {
                logger.info("download file exist!");
                // A file left by an earlier run is returned without downloading when its digest
                // matches; otherwise it has to be deleted before the new download.
                if (verifyChecksum(checkSum, checkSumType, targetFile)) {
                    return Result.success(buildResult(RESULT_OK, targetFile.getAbsolutePath()));
                } else {
                    if (!targetFile.delete()) {
                        logger.error("delete exist file failed!");
                        return Result.failure(buildResult(ERR_DELETE_FAILED, null));
                    }
                }
            }
            // The new File names the same path as targetFile, so the success result below reports
            // the downloaded file.
            final boolean downloaded = startDownload(downloadUrl, checkSum, checkSumType, new File(dir, targetFileName), listener, taskCallback);
            if (downloaded) {
                return Result.success(buildResult(RESULT_OK, targetFile.getAbsolutePath()));
            }
            return Result.failure(buildResult(ERR_DOWNLOAD_FAILED, null));
        } catch (Exception e) {
            logger.error("download error:{}", e.getMessage(), e);
            return Result.failure(buildResult(ERR_EXCEPTION, null));
        }
    }
}
