package com.galsario.remote.utils.log;

import androidx.annotation.NonNull;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.UploadLogApi;

import java.io.File;

/**
 * Uploads one log file through a BraravikClient and reports lifecycle state plus per-task state to
 * one listener.
 */
public interface LogUploader {
    void upload(@NonNull File file,@NonNull BraravikClient client, UploadLogApi.UploadReason reason,boolean removeIfSuccess);
    void setListener(LogUploadManager.LogUploadListener listener);
    void stop();
    enum LogUploadState{
        INIT,STARTING,STARTED,STOPPING,STOPPED
    }
    static interface LogUploadListener{
        void onStatusChanged(LogUploader.LogUploadState status);
        void onTaskStateChanged(LogUploadTask.UploadState state);
    }
}
