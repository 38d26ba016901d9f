/*
 * Serialises remote listing requests so that each reply from the FileClient is matched to the
 * request that caused it. Each request method queues a (type, path) pair and reports START to the
 * StatusListener. It sends the command at once only when nothing is in flight. The reply handlers
 * peek at the head and report to onListResult or onRefreshResult by its type. They then remove the
 * head, clear busy and dispatch the next request. setStatusListener must be called first, because
 * requests and replies use the listener without a null check.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 这部分类似仓库层的东西，作用是缓冲队列式请求，确保请求结果一一对应，如果要做到全都是异步，则需要增加requestId等标识。
 */
public class FileRequestQueue {

    private final Logger logger = LoggerFactory.getLogger("ST-File");
    private final FileClient.FileCommands client;
    /**
     * FIFO of requests. The head is the request whose reply is awaited, and it stays queued until
     * a reply handler removes it. first is a TYPE_ constant; second is the path, which is null for
     * root requests.
     */
    private final Queue<Pair<Integer, String>> pending = new ArrayDeque<>();
    private final int fileType;
    /**
     * True from the moment a command is sent until its reply is handled. It is read through the
     * synchronized isBusy but written directly elsewhere.
     */
    private volatile boolean busy;
    private FileTransferRepository.StatusListener statusListener;
    private Thread worker;
    private static final int TYPE_ROOT = 1;
    private static final int TYPE_LIST = 2;
    private static final int TYPE_REFRESH = 3;

    public FileRequestQueue(@NonNull FileClient.FileCommands client, int fileType) {
        this.client = client;
        this.fileType = fileType;
    }

    private synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Sends the command for the request now at the head. A null request means the queue has
     * drained, so busy stays false. TYPE_LIST and TYPE_REFRESH both send getFileList and differ
     * only in which listener method gets their reply.
     */
    private void dispatch(Pair<Integer, String> request) {
        if (request == null) {
            return;
        }
        busy = true;
        switch (request.first) {
            case TYPE_ROOT:
                client.getRootList();
                break;
            case TYPE_LIST:
            case TYPE_REFRESH:
                client.getFileList(request.second);
                break;
            default:
                break;
        }
    }

    /**
     * Queues a directory listing whose reply goes to onListResult. The command is sent here only
     * when idle. Example: requestList(A) and then requestList(B) before any reply sends only A
     * now; B is sent by the handler that consumes A's reply.
     */
    public void requestList(@NonNull String path) {
        pending.offer(new Pair<>(TYPE_LIST, path));
        statusListener.onListResult(FileResult.started(TransferState.fromRoot(false)));
        if (!isBusy()) {
            busy = true;
            client.getFileList(path);
        }
    }

    /**
     * Same flow as requestList, but the START state is marked root and the reply must arrive
     * through onRootList.
     */
    public void requestRoot() {
        pending.offer(new Pair<>(TYPE_ROOT, null));
        statusListener.onListResult(FileResult.started(TransferState.fromRoot(true)));
        if (!isBusy()) {
            busy = true;
            client.getRootList();
        }
    }

    /**
     * Queues a listing whose START and reply go to onRefreshResult instead of onListResult, so a
     * path change can be told apart from a normal listing.
     */
    public void requestChangePath(@NonNull String path) {
        pending.offer(new Pair<>(TYPE_REFRESH, path));
        statusListener.onRefreshResult(FileResult.started(TransferState.fromRoot(false)));
        if (!isBusy()) {
            busy = true;
            client.getFileList(path);
        }
    }

    /**
     * An operation reply always ends the head request. Code 0 reports nothing here. Code 1 reports
     * an empty successful listing, and any other code reports a failure carrying that code, each
     * routed by head type. opCode is not read.
     */
    public void onOpResult(long opCode, int errorCode) {
        Pair<Integer, String> poll = pending.peek();
        if (poll == null) {
            logger.warn("Request out of order，no task waits result");
            return;
        }
        if (errorCode != 0) {
            // error code 1 is reported as an empty listing
            if (errorCode == 1) {
                if (poll.first == TYPE_REFRESH) {
                    statusListener.onRefreshResult(FileResult.succeeded(TransferState.of(new ArrayList<>(), false)));
                } else {
                    statusListener.onListResult(FileResult.succeeded(TransferState.of(new ArrayList<>(), false)));
                }
            } else {
                if (poll.first == TYPE_REFRESH) {
                    statusListener.onRefreshResult(FileResult.failed(TransferState.fromError(errorCode)));
                } else {
                    statusListener.onListResult(FileResult.failed(TransferState.fromError(errorCode)));
                }
            }
        }
        pending.poll();
        busy = false;
        dispatch(pending.peek());
    }

    /**
     * Completes a TYPE_LIST or TYPE_REFRESH head with the converted entries. A root head stays
     * queued with busy still set, so the queue keeps waiting for onRootList. header.path is read
     * before any check, so header must not be null.
     */
    public void onFileList(FileClient.FileInfoHeader header, FileClient.FileInfo[] fileInfoArray) {
        Pair<Integer, String> poll = pending.peek();
        List<FileDescriptor2> list = FileDescriptors.fromFiles(fileInfoArray, header.path, false, fileType);
        if (poll == null) {
            logger.warn("Request out of order，no task or waiting the request:{}", poll);
            return;
        }
        if (poll.first == TYPE_LIST) {
            statusListener.onListResult(FileResult.succeeded(TransferState.of(list, false)));
            pending.poll();
            busy = false;
            dispatch(pending.peek());
        } else if (poll.first == TYPE_REFRESH) {
            statusListener.onRefreshResult(FileResult.succeeded(TransferState.of(list, false)));
            pending.poll();
            busy = false;
            dispatch(pending.peek());
        } else {
            logger.warn("Request out of order，no task or waiting the request:{}", poll);
        }
    }

    /**
     * Completes only a TYPE_ROOT head; any other reply is logged and leaves the queue untouched.
     * Drives are appended after the root links, and a null link list is replaced by an empty one
     * so the drives still show.
     */
    public void onRootList(FileClient.RootHeader header, FileClient.RootLinkInfo[] rootLinkInfoArray, FileClient.DriveInfo[] driveInfoArray) {
        Pair<Integer, String> poll = pending.peek();
        if (poll == null || poll.first != TYPE_ROOT) {
            logger.warn("Request out of order，no task or waiting the request:{}", poll);
            return;
        }
        List<FileDescriptor2> entries = FileDescriptors.fromRootLinks(rootLinkInfoArray, true, fileType);
        List<FileDescriptor2> drives = FileDescriptors.fromDrives(driveInfoArray, true, fileType);
        if (entries == null) {
            entries = new ArrayList<>();
        }
        if (drives != null) {
            entries.addAll(drives);
        }
        statusListener.onListResult(FileResult.succeeded(TransferState.of(entries, true)));
        pending.poll();
        busy = false;
        dispatch(pending.peek());
    }

    public void setStatusListener(FileTransferRepository.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

}
