/*
 * Java side of a native file-manager client. Each FileCommands method checks that the native
 * pointer is non-zero and forwards its arguments unchanged to a matching native method. Otherwise
 * it logs an error and returns without notifying anyone. Native code calls back through the @Keep
 * on* methods, and each of these forwards to the single sink set by setSink, dropping the event
 * when no sink is set. The static initializer calls nativeClassInitialize once, when the class
 * loads.
 */
package com.galsario.remote.filemanager;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerJniImpl implements FileClient.Client {
    /**
     * Per-instance logger. The static block below creates its own logger because it cannot use
     * this instance field.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-FileManager");

    /**
     * Called only from the static initializer, before any instance exists.
     */
    private static native void nativeClassInitialize();

    private native void nativeFtcStartDownload(String fileId, String srcPath, int fileSize, String saveAs, String destPath, String passphrase);

    private native void nativeFtcStartUpload(String fileId, String localFile, String remotePath, String password);

    private native void nativeFMGetRootList();

    private native void nativeFMGetLinkList(int linkId, short offset, short count);

    private native void nativeFMGetFileList(String path);

    private native void nativeFileOpCopyMv(String srcPath, String destPath, short[] indexList, boolean isMove);

    private native void nativeFileOpDelete(String path, short[] indexList);

    private native void nativeFileOpNewFolder(String path, String name);

    private native void nativeFileOpRename(String path, String newName, short index);

    private native void nativeFMPathChg(String path);

    private native void nativeFtcJobPause(String fileId);

    private native void nativeFtcJobResume(String fileId);

    private native void nativeFtcJobCancel(String fileId);

    private native void nativeFtcJobCancelAll(String[] fileIdList);

    static {
        // Same logger name as the instance field, so initialization failures show up in the same
        // log stream.
        final Logger log = LoggerFactory.getLogger("ST-FileManager");
        try {
            // Catching Throwable also covers linkage errors such as UnsatisfiedLinkError. A
            // failure is logged and the class still loads.
            nativeClassInitialize();
        } catch (Throwable e) {
            log.warn("Failed to initialize FileManagerJniImpl:\n", e);
        }
    }

    @Keep
    private long nativePtr;


    /**
     * The one listener that receives native callbacks. Replaced by setSink; while it is null,
     * callbacks are logged only.
     */
    private FileClient.FileClientListener sink;

    /**
     * Every command method starts with this check, so a zero pointer turns each command into a
     * logged no-op.
     */
    private boolean isInitialized() {
        return nativePtr != 0;
    }

    @Override
    public void startUpload(String fileId, String localFile, String remotePath, String password) {
        if (!isInitialized()) {
            logger.error("startUpload --> not initialized");
            return;
        }

        // The password is passed to native code without change.
        nativeFtcStartUpload(fileId, localFile, remotePath, password);
    }

    @Override
    public void startDownload(String fileId, String srcPath, int fileSize, String saveAs, String destPath, String passphrase) {
        if (!isInitialized()) {
            logger.error("startDownload --> not initialized");
            return;
        }

        // fileSize is an int here, unlike the long sizes reported by onFileTransferProgress.
        nativeFtcStartDownload(fileId, srcPath, fileSize, saveAs, destPath, passphrase);
    }

    @Override
    public void getFileList(String path) {
        if (!isInitialized()) {
            logger.error("getFileList --> not initialized");
            return;
        }
        nativeFMGetFileList(path);
    }

    @Override
    public void getLinkList(int linkId, short offset, short count) {
        if (!isInitialized()) {
            logger.error("getLinkList --> not initialized");
            return;
        }
        // offset and count are shorts, so a page holds at most 32767 entries.
        nativeFMGetLinkList(linkId, offset, count);
    }

    @Override
    public void getRootList() {
        if (!isInitialized()) {
            logger.error("getRootList --> not initialized");
            return;
        }

        nativeFMGetRootList();
    }

    @Override
    public void doFileOpCopyMv(String srcPath, String destPath, short[] indexList, boolean isMove) {
        if (!isInitialized()) {
            logger.error("doFileOpCopyMv --> not initialized");
            return;
        }
        // A single native call handles both operations; isMove selects move over copy.
        nativeFileOpCopyMv(srcPath, destPath, indexList, isMove);
    }

    @Override
    public void doFileOpDelete(String path, short[] indexList) {
        if (!isInitialized()) {
            logger.error("doFileOpDelete --> not initialized");
            return;
        }
        nativeFileOpDelete(path, indexList);
    }

    @Override
    public void doFileOpMkdir(String path, String name) {
        if (!isInitialized()) {
            logger.error("doFileOpMkdir --> not initialized");
            return;
        }
        // doFileOpMkdir maps to the native new-folder operation.
        nativeFileOpNewFolder(path, name);
    }

    @Override
    public void doFileOpRename(String path, String newName, short index) {
        if (!isInitialized()) {
            logger.error("doFileOpRename --> not initialized");
            return;
        }
        nativeFileOpRename(path, newName, index);
    }

    @Override
    public void doPathChg(String path) {
        if (!isInitialized()) {
            logger.error("doPathChg --> not initialized");
            return;
        }
        // doPathChg maps to the native path-change call.
        nativeFMPathChg(path);
    }

    @Override
    public void pauseJob(String fileId) {
        if (!isInitialized()) {
            logger.error("pauseJob --> not initialized");
            return;
        }
        nativeFtcJobPause(fileId);
    }

    @Override
    public void resumeJob(String fileId) {
        if (!isInitialized()) {
            logger.error("resumeJob --> not initialized");
            return;
        }
        nativeFtcJobResume(fileId);
    }

    @Override
    public void cancelFileTransfer(String jobId) {
        if (!isInitialized()) {
            logger.error("cancelFileTransfer --> not initialized");
            return;
        }
        // The job id is forwarded as the native job's file id.
        nativeFtcJobCancel(jobId);
    }

    @Override
    public void cancelAllFileTransfer(String[] jobs) {
        if (!isInitialized()) {
            logger.error("cancelFileTransfer --> not initialized");
            return;
        }
        // The whole id array is forwarded in one call rather than cancelling the jobs one by one.
        nativeFtcJobCancelAll(jobs);
    }

    @Override
    @Keep
    public void onFTCSessionStatusChanged(long session, int status) {
        logger.trace("");

        if (sink != null) {
            sink.onFTCSessionStatusChanged(session, status);
        }
    }

    @Override
    @Keep
    public void onFileTransStatusChanged(String fid, int status) {
        logger.trace("fileId:{}, status:{}", fid, status);

        if (sink != null) {
            sink.onFileTransStatusChanged(fid, status);
        }
    }

    @Override
    @Keep
    public void onFileCmdStatusChanged(int status) {
        logger.trace("");

        if (sink != null) {
            sink.onFileCmdStatusChanged(status);
        }
    }

    @Override
    @Keep
    public void onFileOpResult(long tid, int op, int errCode) {
        // op is one of the FileClient.FileOpType values and errCode one of the FileErrorCode
        // values.
        logger.trace("tid:{}, type:{}, error:{}", tid, op, errCode);

        if (sink != null) {
            sink.onFileOpResult(tid, op, errCode);
        }
    }

    @Override
    @Keep
    public void onGetFileList(FileClient.FileInfoHeader fileInfoHeader, FileClient.FileInfo[] fileInfoList) {
        logger.trace("");

        if (sink != null) {
            sink.onGetFileList(fileInfoHeader, fileInfoList);
        }
    }

    @Override
    @Keep
    public void onGetLinkList(FileClient.RootLinkHeader linkHeader, FileClient.FileInfo[] fileList) {
        logger.trace("");

        if (sink != null) {
            sink.onGetLinkList(linkHeader, fileList);
        }
    }

    @Override
    @Keep
    public void onFileTransferProgress(String fid, long totalSize, long transferSize, long speed) {
        // This callback is forwarded without any trace logging, unlike the others.
        if (sink != null) {
            sink.onFileTransferProgress(fid, totalSize, transferSize, speed);
        }
    }

    @Override
    @Keep
    public void onFileTransferDone(String fid) {
        logger.trace("");

        if (sink != null) {
            sink.onFileTransferDone(fid);
        }
    }

    @Override
    @Keep
    public void onFileTransferFailed(String fid, int errCode) {
        logger.trace("");

        if (sink != null) {
            sink.onFileTransferFailed(fid, errCode);
        }
    }

    @Override
    @Keep
    public void onGetRootList(FileClient.RootHeader rootHeader, FileClient.RootLinkInfo[] configList, FileClient.DriveInfo[] driveList) {


        // computerName is read before the sink check, so a null rootHeader throws a
        // NullPointerException even when no sink is set.
        logger.trace("Remote FileServer's name:{}", rootHeader.computerName);


        if (sink != null) {
            sink.onGetRootList(rootHeader, configList, driveList);
        }
    }

    @Override
    public void setSink(FileClient.FileClientListener sink) {
        this.sink = sink;
    }
}
