/*
 * Contract for starting, pausing, resuming and stopping downloads and uploads, with a
 * TransferListener that receives status, progress, completion and failure callbacks keyed by file
 * path.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

public interface FileTransferApi {
    String startDownload(String filePath, int fileSize, String folderId, String fileName, String fileId);

    String startUpload(String localPath, String remoteDir, String fileName);

    void setListener(TransferListener listener);

    interface TransferListener {
        void onStatusChanged(String filePath, int errorCode);
        void onProgress(String filePath, long sent, long bytes, long speed);
        void onDone(String localFilePath);
        void onFailed(String localFilePath, int error);
    }

    void stopDownload(String fileId, String fileName);

    void resumeTransfer(String fileId);

    void pauseTransfer(String filePath);

    void stopUpload(String fileId, String fileName);
}
