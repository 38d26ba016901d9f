/*
 * WorkManager job that downloads a fixed client APK into an apk folder under the app's external
 * files directory. It reports a numeric result code and, on success, the path of the saved file. A
 * static hook in sCallback may set up each new worker with a download listener and a task
 * dispatcher before doWork runs. The work prepares the folder, removes any old copy, and then
 * downloads synchronously through one DownloadService shared by all workers.
 */
package com.galsario.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.braravik.service.DownloadService;
import com.galsario.braravik.service.TaskDispatcher;
import com.galsario.remote.update.UpdateListener;
import com.galsario.remote.utils.work.WorkConsumer;

import java.io.File;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STBDownloadWorker extends Worker {
    /**
     * These codes are stored under the "result" output key: 0 means success, and each negative
     * value names the step that failed.
     */
    public final static int RESULT_CREATE_DIR_FAILED = -1;
    public final static int RESULT_NOT_DIRECTORY = -2;
    public final static int RESULT_DELETE_FAILED = -3;
    public final static int RESULT_DOWNLOAD_FAILED = -4;
    public final static int RESULT_EXCEPTION = -5;
    public final static int RESULT_SUCCESS = 0;
    private Context context;
    private TaskDispatcher taskCallback;
    DownloadService.DownloadListener taskListener;
    private UpdateListener updateInfo;

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public STBDownloadWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        context = appContext;

        // The hook runs during construction, so any listeners it sets are in place before
        // WorkManager calls doWork.
        if (sCallback != null) {
            sCallback.apply(this);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");
    /**
     * The output data always carries "result"; "extra_data" holds the file path on success and
     * null otherwise.
     */
    private static Data buildResult(int error, String path) {
        Data.Builder builder = new Data.Builder();
        builder.putInt("result", error);
        builder.putString("extra_data", path);

        return builder.build();
    }

    private static boolean download(String url, File dst, DownloadService.DownloadListener listener, TaskDispatcher callback) throws Exception {
        logger.trace("url:{}",url);
        URL urlObj = new URL(url);

        // The downloader is created on first use and then reused by every later worker.
        if (sDownloader == null) {
            sDownloader = new DownloadService();
        }
        DownloadService.TaskInfo taskInfo = new DownloadService.TaskInfo.Builder(urlObj, dst).build();

        // This call blocks until the download ends, which is acceptable because Worker.doWork runs
        // on a background thread.
        boolean ret = sDownloader.downloadSyncWithCallbacks(taskInfo, listener, callback);
        logger.trace("taskInfo:{}, result:{}", taskInfo.getDstFile().length(), ret);

        return ret;
    }

    public void setTaskCallback(TaskDispatcher callback) {
        this.taskCallback = callback;
    }

    public void setTaskListener(DownloadService.DownloadListener listener) {
        this.taskListener = listener;
    }

    public void setUpdateInfo(UpdateListener updateInfo) {
        this.updateInfo = updateInfo;
    }

    public static WorkConsumer<STBDownloadWorker> sCallback = null;
    public static DownloadService sDownloader = null;

    /**
     * Result here is WorkManager's inner Result type, which shadows this package's own Result
     * class.
     */
    @NonNull
    @Override
    public Result doWork() {
        logger.info("begin download worker");

        getInputData();
        String dir = new File(context.getExternalFilesDir(null), "apk").getAbsolutePath();
        try {
            logger.trace("download worker dir:{}, target:{}", dir, "remote_client_arm.apk");
            File f = new File(dir);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    logger.error("create download apk file dir failed!");
                    return Result.failure(buildResult(RESULT_CREATE_DIR_FAILED, null));
                }
            }
            // Covers the case where a plain file already sits at the folder path; it exists but
            // cannot hold the APK.
            if (!(f.isDirectory())) {
                logger.error("download apk file dir is not dir");
                return Result.failure(buildResult(RESULT_NOT_DIRECTORY, null));
            }
            File file = new File(f, "remote_client_arm.apk");
            // Any existing copy is removed before downloading, so the new file is not written over
            // an old one.
            if (file.exists()) {
                logger.info("download file exist!");
                if (!file.delete()) {
                    logger.error("delete exist file failed!");
                    return Result.failure(buildResult(RESULT_DELETE_FAILED, null));
                }
            }
            boolean downloadResult = download("https://download.vendor.example/droidclient/stb/remote_client_arm.apk",
                    new File(f, "remote_client_arm.apk"),
                    taskListener,
                    taskCallback);
            if (downloadResult) {
                // The path returned is that of file, which names the same target as the File
                // passed to download.
                return Result.success(buildResult(RESULT_SUCCESS, file.getAbsolutePath()));
            } else {
                return Result.failure(buildResult(RESULT_DOWNLOAD_FAILED, null));
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, becomes RESULT_EXCEPTION
            // instead of crashing the worker.
            logger.error("download error:{}", e.getMessage(), e);
            return Result.failure(buildResult(RESULT_EXCEPTION, null));
        }
    }
}
