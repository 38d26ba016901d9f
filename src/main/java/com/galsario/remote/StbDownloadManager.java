/*
 * Starts and cancels a one-time WorkManager job that runs STBDownloadWorker. The job is tagged
 * with a fixed name so cancellation can find it. Before enqueueing, startDownload puts into the
 * static STBDownloadWorker.sCallback a hook that gives the worker this manager's download
 * listener, update listener and an ExecutorCallback over the manager's thread pool.
 */
package com.galsario.remote;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.galsario.braravik.service.DownloadService;
import com.galsario.remote.update.UpdateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StbDownloadManager {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * A cached pool that creates threads on demand. ExecutorCallback posts the worker's tasks
     * here.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    private Context context;
    private static final String WORK_NAME = "download_stb_file";

    private UpdateListener updater;
    /**
     * Package-visible so the hook in startDownload can read it. The hook reads it when it runs,
     * not at enqueue time.
     */
    DownloadService.DownloadListener account;

    public StbDownloadManager(Context context) {
        this.context = context;
    }

    public void cancelDownload() {
        try {
            // Cancels every job with this tag, including ones enqueued by other instances.
            // Failures are only logged.
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_NAME);
        } catch (Exception e) {
            LOG.error("internal stop error", e);
        }
    }

    public void startDownload() {
        LOG.info("");
        StbDownloadManager downloadManager = this;
        // The hook is static, so a later startDownload on any instance replaces it. It captures
        // this manager and reads account and updater when it is invoked.
        STBDownloadWorker.sCallback = stbDownloadWorker -> {
            stbDownloadWorker.setTaskListener(downloadManager.account);
            stbDownloadWorker.setUpdateInfo(downloadManager.updater);
            stbDownloadWorker.setTaskCallback(new ExecutorCallback(downloadManager));
        };

        OneTimeWorkRequest request;
        request = new OneTimeWorkRequest.Builder(STBDownloadWorker.class)
                .addTag(WORK_NAME)
                .build();
        // Enqueue adds a new request each time, so two calls without cancelDownload give two jobs
        // with the same tag.
        WorkManager.getInstance(context).enqueue(request);
    }

    public void setAccount(DownloadService.DownloadListener account) {
        this.account = account;
    }
}
