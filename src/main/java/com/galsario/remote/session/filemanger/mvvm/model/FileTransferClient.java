/*
 * Bridges transfer requests to the FileClient command interface and relays that client's transfer
 * callbacks to a replaceable TransferListener. Each start or stop first records a session event
 * through the SessionEventManager singleton, then issues the command. The start methods create the
 * transfer id locally and return it, so callers can key their records before any callback arrives.
 * Every callback goes first to the wrapped FileClientListener through super, then to the current
 * TransferListener if one is set. Pause and resume go straight to the client and record no event.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.NonNull;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.UniqueIdGenerator;
import com.galsario.remote.session.sessionevent.SessionEvent;
import com.galsario.remote.session.sessionevent.SessionEventManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is wrapper of {@link FileClient}, forwarding callback events
 */
public class FileTransferClient extends FileClient.ForwardingFileClientListener implements FileTransferApi {
    private final Logger logger = LoggerFactory.getLogger("ST-File");

    /**
     * Not final, because setListener swaps it after construction; it may also be null, and then
     * callbacks reach only the wrapped listener.
     */
    private FileTransferApi.TransferListener listener;

    @NonNull
    private final FileClient.FileCommands client;
    private final String sessionId;
    private final int mode;


    public FileTransferClient(FileClient.FileClientListener listener, @NonNull FileClient.FileCommands client,
                              String sessionId,
                              int mode,
                              TransferListener transferListener) {
        super(listener);
        this.client = client;
        this.sessionId = sessionId;
        this.mode = mode;
        this.listener = transferListener;
    }

    @Override
    public void stopDownload(String fileId, String fileName) {
        // The stop event records an empty path plus the file name. The second argument is 0 here
        // and in startDownload, and 1 in both upload methods.
        SessionEventManager.getInstance().recordFileFtc(sessionId,
                3,
                0,
                SessionEvent.EventState.STOP,
                "",
                fileName);

        client.cancelFileTransfer(fileId);
    }

    @Override
    public String startDownload(String filePath, int fileSize, String folderId, String fileName, String fileId) {
        SessionEventManager.getInstance().recordFileFtc(sessionId,
                3,
                0,
                SessionEvent.EventState.START,
                filePath,
                fileName);

        // A fresh id is made for each call and returned, so the caller can later pause, resume or
        // cancel this transfer with it.
        String uniqueId = new UniqueIdGenerator().generateId();
        client.startDownload(uniqueId, filePath, fileSize, folderId, fileName, fileId);
        return uniqueId;
    }

    @Override
    public String startUpload(String localPath, String remoteDir, String fileName) {
        logger.trace("");

        // Unlike the download event, the upload start event records the remote directory in the
        // place where the file name would go.
        SessionEventManager.getInstance().recordFileFtc(sessionId,
                3,
                1,
                SessionEvent.EventState.START,
                localPath,
                remoteDir
        );

        String uniqueId = new UniqueIdGenerator().generateId();
        client.startUpload(uniqueId, localPath, remoteDir, fileName);
        return uniqueId;
    }

    @Override
    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public void pauseTransfer(String fileId) {
        client.pauseJob(fileId);
    }

    @Override
    public void resumeTransfer(String fileId) {
        client.resumeJob(fileId);
    }

    @Override
    public void stopUpload(String fileId, String fileName) {
        SessionEventManager.getInstance().recordFileFtc(sessionId,
                3,
                1,
                SessionEvent.EventState.STOP,
                "",
                fileName
        );
        client.cancelFileTransfer(fileId);
    }

    @Override
    public void onFileTransStatusChanged(String fileId, int status) {
        super.onFileTransStatusChanged(fileId, status);
        // The field is read once into a local, so a concurrent setListener cannot make it null
        // between the check and the call.
        TransferListener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(fileId, status);
        }
    }

    @Override
    public void onFileTransferDone(String fileId) {
        super.onFileTransferDone(fileId);
        logger.trace("");

        TransferListener listener = this.listener;
        if (listener != null) {
            listener.onDone(fileId);
        }
    }

    @Override
    public void onFileTransferFailed(String fileId, int status) {
        super.onFileTransferFailed(fileId, status);
        logger.trace("");

        TransferListener listener = this.listener;
        if (listener != null) {
            listener.onFailed(fileId, status);
        }
    }

    @Override
    public void onFileTransferProgress(String fileId, long filesize, long bytes, long bytesPerSecond) {
        super.onFileTransferProgress(fileId, filesize, bytes, bytesPerSecond);
        TransferListener listener = this.listener;
        if (listener != null) {
            listener.onProgress(fileId, filesize, bytes, bytesPerSecond);
        }
    }
}
