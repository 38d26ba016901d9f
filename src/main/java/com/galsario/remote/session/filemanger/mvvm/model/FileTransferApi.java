package com.galsario.remote.session.filemanger.mvvm.model;

public interface FileTransferApi {
    String startTransfer(String jobId, int transFeature, String dstFilePath, String title, String size);

    String prepareTransfer(String jobId, String transFeature, String dstFilePath);

    void setTransferListener(TransferListener listener);

    /**
     * Callbacks are keyed by file path. onDone and onFailed receive the local path.
     */
    interface TransferListener {
        void onStatusChanged(String filePath, int errorCode);
        void onProgress(String filePath, long sent, long bytes, long speed);
        void onDone(String localFilePath);
        void onFailed(String localFilePath, int error);
    }

    void renameTransfer(String name, String filePath);

    void cancelTransfer(String filePath);

    void pauseTransfer(String filePath);

    void setDestination(String seqno, String destFolder);
}
