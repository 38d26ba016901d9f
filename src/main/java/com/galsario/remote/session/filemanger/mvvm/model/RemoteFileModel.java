/*
 * Implements the repository for files on the remote side of a session. It sends commands through
 * FileClient.FileCommands and receives replies as a FileClientListener. Listing, root and
 * path-change requests go through a FileRequestQueue that matches each reply to its request.
 * Delete, mkdir and rename are sent directly, and onFileOpResult turns their replies into results.
 * Each of those three operations first reports START to the RepositoryListener and records a START
 * event with SessionEventManager. setStatusListener passes the same listener to the queue, so it
 * must be called before listing.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptors;
import com.galsario.remote.session.sessionevent.SessionEvent;
import com.galsario.remote.session.sessionevent.SessionEventManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteFileModel implements FileClient.FileClientListener, FileTransferRepository<FileDescriptor2> {
    private final Logger logger = LoggerFactory.getLogger("ST-File");
    private FileTransferRepository.RepositoryListener repositoryListener;
    private FileTransferRepository.StatusListener statusListener;
    @NonNull
    private final FileClient.FileCommands commands;
    private final String sessionId;
    private final int fileType;
    /**
     * Built on the same FileCommands object that the direct operations below use.
     */
    private final FileRequestQueue requestQueue;

    public RemoteFileModel(@NonNull FileClient.FileCommands client,
                           final String sessionId, int fileType,
                           FileTransferRepository.RepositoryListener listener) {
        this.repositoryListener = listener;
        this.commands = client;
        this.sessionId = sessionId;
        this.fileType = fileType;
        requestQueue = new FileRequestQueue(client, fileType);
    }

    @Override
    public void listFiles(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            logger.warn("getFileList IllegalArgument");
            return;
        }
        requestQueue.requestList(path);
    }

    @Override
    public void setListener(FileTransferRepository.RepositoryListener listener) {
        this.repositoryListener = listener;
    }

    @Override
    public void deleteFiles(List<FileDescriptor2> files) {
        if (files == null || files.size() <= 0) {
            logger.warn("deleteFile IllegalArgument");
            return;
        }
        repositoryListener.onOpResult(FileResult.started(FileEntries.pending(4)));
        // One command deletes every selected item. All the sequence numbers go into seqno, but
        // only the first item's summary is sent. Example: items with sequences 4, 7 and 9 give
        // seqno {4, 7, 9}. Each item also gets its own START event for its path before the command
        // is sent.
        short[] seqno = new short[files.size()];
        int idx = 0;
        for (FileDescriptor2 file : files) {
            seqno[idx++] = file.sequence;
            SessionEventManager.getInstance().recordFileOperation(this.sessionId,
                    3,
                    4,
                    SessionEvent.EventState.START,
                    file.path,
                    ""
            );
        }
        FileDescriptor2 file = files.get(0);
        commands.doFileOpDelete(file.getSummary(), seqno);
    }


    @Override
    public void setStatusListener(FileTransferRepository.StatusListener statusListener) {
        this.statusListener = statusListener;
        this.requestQueue.setStatusListener(statusListener);
    }

    /**
     * Unlike listFiles, this has no empty-path check. The path is queued, and its reply goes to
     * onRefreshResult.
     */
    @Override
    public void changePath(@NonNull String path) {
        requestQueue.requestChangePath(path);
    }

    /**
     * Does nothing for any type; queued requests stay until their replies arrive.
     */
    @Override
    public void cancelTask(@OpType int type) {
    }

    /**
     * paths is not read, because the root list comes from the remote side through onGetRootList.
     */
    @Override
    public void listRoots(String[] paths) {
        requestQueue.requestRoot();
    }

    @Override
    public void deleteFile(FileDescriptor2 file) {
        List<FileDescriptor2> files = new ArrayList<>();
        files.add(file);
        deleteFiles(files);
    }

    @Override
    public void createFolder(FileDescriptor2 file) {
        if (file == null) {
            logger.warn("createFile IllegalArgument");
            return;
        }
        this.repositoryListener.onOpResult(FileResult.started(FileEntries.pending(3)));
        SessionEventManager.getInstance().recordFileOperation(this.sessionId,
                3,
                3,
                SessionEvent.EventState.START,
                file.path,
                "");
        // The mkdir command takes the item's summary and its title.
        commands.doFileOpMkdir(file.getSummary(), file.getTitle());
    }

    @Override
    public void renameFile(final FileDescriptor2 file, final String newFilename) {
        if (file == null || TextUtils.isEmpty(newFilename)) {
            logger.warn("renameFile IllegalArgument");
            return;
        }
        repositoryListener.onOpResult(FileResult.started(FileEntries.pending(5)));
        SessionEventManager.getInstance().recordFileOperation(this.sessionId,
                3,
                5,
                SessionEvent.EventState.START,
                file.path,
                newFilename);
        // The rename command takes the summary, the new name and the item's sequence number.
        commands.doFileOpRename(file.getSummary(), newFilename, file.sequence);
    }

    @Override
    public void onGetFileList(final FileClient.FileInfoHeader header, final FileClient.FileInfo[] fileInfoArray) {
        requestQueue.onFileList(header, fileInfoArray);
    }

    @Override
    public void onGetLinkList(FileClient.RootLinkHeader header, FileClient.FileInfo[] fileInfoArray) {
        // Link-list replies bypass the queue and go straight to onListResult as a non-root
        // listing, so they neither complete nor wait on a queued request.
        List<FileDescriptor2> files = FileDescriptors.fromFiles(fileInfoArray, header.path, false, fileType);
        statusListener.onListResult(FileResult.succeeded(TransferState.of(files, false)));
    }

    @Override
    public void onGetRootList(FileClient.RootHeader header, FileClient.RootLinkInfo[] rootLinkInfoArray, FileClient.DriveInfo[] driveInfoArray) {
        logger.trace("");
        // The computer name is reported whenever a header arrives, even if the queue then drops
        // the reply as out of order.
        if (header != null) {
            repositoryListener.onComputerName(header.computerName);
        }
        requestQueue.onRootList(header, rootLinkInfoArray, driveInfoArray);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onFileOpResult(long opcode_seqno, int operation, int result) {
        // Operation 1 goes to the queue, which ends the request at its head. Operation 2 is only
        // logged. Operations 3 to 7 reach the repository listener as a success when result is 0,
        // and otherwise as a failure carrying result as the error, with the operation as opType.
        // Other values are ignored.
        switch (operation) {
            case 1:
                requestQueue.onOpResult(opcode_seqno, result);
                break;
            case 2:
                if (result == 0) {
                    logger.trace("change path succ");
                } else {
                    logger.trace("change path failed");
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (result == 0) {
                    repositoryListener.onOpResult(FileResult.succeeded(FileEntries.success(operation)));
                } else {
                    repositoryListener.onOpResult(FileResult.failed(FileEntries.failure(operation, result)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The session, command and transfer status callbacks below are left empty in this class.
     */
    @Override
    public void onFTCSessionStatusChanged(long cross, int status) {

    }

    @Override
    public void onFileCmdStatusChanged(int cross) {

    }

    @Override
    public void onFileTransStatusChanged(String filePath, int transStatus) {

    }

    @Override
    public void onFileTransferProgress(String filePath, long transfered, long total, long currentSpeed) {

    }

    @Override
    public void onFileTransferDone(String serverFilePath) {

    }

    @Override
    public void onFileTransferFailed(String serverFilePath, int errorCode) {

    }
}
