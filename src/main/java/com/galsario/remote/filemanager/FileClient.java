package com.galsario.remote.filemanager;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract for a remote file-manager session. FileCommands issue requests, and FileClientListener
 * receives the results and status updates.
 */
public interface FileClient {

    /**
     * Status, type and error arguments are plain ints. The IntDef groups below only guide lint, so
     * any int can arrive here.
     */
    interface FileClientListener {
        void onFTCSessionStatusChanged(long session, int status);

        void onFileTransStatusChanged(String fileId, int status);

        void onFileTransferProgress(String fid, long totalSize, long transferSize, long speed);

        void onFileTransferDone(String fid);

        void onFileTransferFailed(String fid, int errCode);

        void onFileCmdStatusChanged(int cmdStatus);

        void onFileOpResult(long tid, int type, int error);

        void onGetFileList(FileInfoHeader fileInfoHeader, FileInfo[] fileInfoList);

        void onGetLinkList(RootLinkHeader linkHeader, FileInfo[] fileList);

        void onGetRootList(RootHeader rootHeader, RootLinkInfo[] configList, DriveInfo[] driveList);
    }

    /**
     * Forwards all callbacks to the wrapped listener, if any
     */
    class ForwardingFileClientListener implements FileClientListener {
        /**
         * May be null, in which case every callback is dropped.
         */
        private final FileClientListener delegate;

        public ForwardingFileClientListener(FileClientListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFTCSessionStatusChanged(long session, int status) {
            if (null != delegate) {
                delegate.onFTCSessionStatusChanged(session, status);
            }
        }

        @Override
        public void onFileTransStatusChanged(String fileId, int status) {
            if (null != delegate) {
                delegate.onFileTransStatusChanged(fileId, status);
            }
        }

        @Override
        public void onFileTransferProgress(String fid, long totalSize, long transferSize, long speed) {
            if (null != delegate) {
                delegate.onFileTransferProgress(fid, totalSize, transferSize, speed);
            }
        }

        @Override
        public void onFileTransferDone(String fid) {
            if (null != delegate) {
                delegate.onFileTransferDone(fid);
            }
        }

        @Override
        public void onFileTransferFailed(String fid, int errCode) {
            if (null != delegate) {
                delegate.onFileTransferFailed(fid, errCode);
            }
        }

        @Override
        public void onFileCmdStatusChanged(int cmdStatus) {
            if (null != delegate) {
                delegate.onFileCmdStatusChanged(cmdStatus);
            }
        }

        @Override
        public void onFileOpResult(long tid, int type, int error) {
            if (null != delegate) {
                delegate.onFileOpResult(tid, type, error);
            }
        }

        @Override
        public void onGetFileList(FileInfoHeader fileInfoHeader, FileInfo[] fileInfoList) {
            if (null != delegate) {
                delegate.onGetFileList(fileInfoHeader, fileInfoList);
            }
        }

        @Override
        public void onGetLinkList(RootLinkHeader linkHeader, FileInfo[] fileList) {
            if (null != delegate) {
                delegate.onGetLinkList(linkHeader, fileList);
            }
        }

        @Override
        public void onGetRootList(RootHeader rootHeader, RootLinkInfo[] configList, DriveInfo[] driveList) {
            if (null != delegate) {
                delegate.onGetRootList(rootHeader, configList, driveList);
            }
        }
    }

    @Keep
    interface Client extends FileCommands, FileClientListener {
        void setSink(FileClientListener sink);
    }

    /**
     * Every method returns void, so results come back only through listener callbacks. Offsets,
     * counts and list indices are short, which limits them to 32767.
     */
    interface FileCommands {

        /**
         * Get root list
         */
        public void getRootList();

        /**
         * Get file list of a folder
         *
         * @param path Path of the folder
         */
        public void getFileList(String path);

        /**
         * Get file list from a position in a root link
         *
         * @param linkId Id of the root link
         * @param offset Position in the list
         * @param count  Number of entries
         */
        public void getLinkList(int linkId, short offset, short count);

        /**
         * Notify change of directory
         *
         * @param path New directory
         */
        public void doPathChg(String path);

        /**
         * Copy or move file and folder
         *
         * @param srcPath   Source path
         * @param destPath  Target path
         * @param indexList Index of the file in the list
         * @param isMove    true:move, false:copy
         */
        public void doFileOpCopyMv(String srcPath, String destPath, short[] indexList, boolean isMove);

        /**
         * Delete files
         *
         * @param path      Path of the directory containing the file
         * @param indexList Indices of the files in the directory
         */
        public void doFileOpDelete(String path, short[] indexList);

        /**
         * Make new folder
         *
         * @param path Path of the directory in which the new directory is created
         * @param name name of the directory
         */
        public void doFileOpMkdir(String path, String name);

        /**
         * Rename file or folder
         *
         * @param path    Path of the directory containing the file
         * @param newName new name of the file or folder
         * @param index   index of file in the list
         */
        public void doFileOpRename(String path, String newName, short index);

        /**
         * Upload file
         */
        public void startUpload(String fileId, String localFile, String remotePath, String password);

        /**
         * Download file
         */
        public void startDownload(String fileId, String srcPath, int fileSize, String saveAs, String destPath, String passphrase);

        /**
         * Pause job
         */
        public void pauseJob(String fileId);

        /**
         * Resume job
         */
        public void resumeJob(String fileId);

        /**
         * Cancel job
         */
        public void cancelFileTransfer(String jobId);

        /**
         * cancel all file transfer jobs
         */
        public void cancelAllFileTransfer(String[] fileIdList);
    }


    /**
     * Codes run from 0 to 8 with no gaps. A new code must also be added to FileOpTypeDef, or lint
     * rejects it where the annotation is used.
     */
    interface FileOpType {
        int OP_NEW_FOLDER = 0;
        int OP_DELETE = 1;
        int OP_COPY = 2;
        int OP_MOVE = 3;
        int OP_RENAME = 4;
        int OP_LIST = 5;
        int OP_ROOT_LIST = 6;
        int OP_LINK_LIST = 7;
        int OP_PATH_CHANGE = 8;

        /**
         * SOURCE retention means the annotation exists only at compile time. At runtime these are
         * plain ints and are not checked.
         */
        @IntDef({OP_NEW_FOLDER, OP_DELETE, OP_COPY, OP_MOVE, OP_RENAME, OP_LIST,
                OP_ROOT_LIST, OP_LINK_LIST, OP_PATH_CHANGE})
        @Retention(RetentionPolicy.SOURCE)
        @interface FileOpTypeDef {
        }
    }

    interface FileTransferStatus {
        /**
         * File not yet transfer
         */
        int STATUS_IDLE = 0;
        /**
         * Start file transfer
         */
        int STATUS_RUNNING = 1;
        /**
         * Pause file transfer
         */
        int STATUS_PAUSED = 2;
        /**
         * Resume file transfer
         */
        int STATUS_RESUMED = 3;
        /**
         * Cancel file transfer
         */
        int STATUS_CANCELLED = 4;
        /**
         * Finish file transfer
         */
        int STATUS_DONE = 5;
        /**
         * Fail file transfer
         */
        int STATUS_FAILED = 6;
        /**
         * QUEUED is numbered after DONE and FAILED, so numeric order does not follow the
         * transfer's progress. Compare statuses for equality, never with < or >.
         */
        int STATUS_QUEUED = 7;

        @IntDef({STATUS_IDLE, STATUS_RUNNING, STATUS_PAUSED, STATUS_RESUMED,
                STATUS_CANCELLED, STATUS_DONE, STATUS_FAILED, STATUS_QUEUED})
        @Retention(RetentionPolicy.SOURCE)
        @interface FileTransferStatusDef {
        }
    }

    /**
     * Values 0 to 7; keep FileCmdStatusDef in step with any addition.
     */
    interface FileCmdStatus {
        int CMD_IDLE = 0;
        int CMD_BUSY = 1;
        int CMD_DONE = 2;
        int CMD_ERROR = 3;
        int CMD_TIMEOUT = 4;
        int CMD_CANCELLED = 5;
        int CMD_RETRY = 6;
        int CMD_UNKNOWN = 7;

        @IntDef({CMD_IDLE, CMD_BUSY, CMD_DONE, CMD_ERROR, CMD_TIMEOUT,
                CMD_CANCELLED, CMD_RETRY, CMD_UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        @interface FileCmdStatusDef {
        }
    }

    interface FileListType {
        int LIST_FILES = 0;
        int LIST_LINKS = 1;

        @IntDef({LIST_FILES, LIST_LINKS})
        @Retention(RetentionPolicy.SOURCE)
        @interface FileListTypeDef {
        }
    }

    /**
     * ERR_NONE is 0, so any nonzero code is a failure.
     */
    interface FileErrorCode {
        /**
         * No Error
         */
        int ERR_NONE = 0;
        /**
         * I/O Error
         */
        int ERR_IO = 1;
        /**
         * Access Error
         */
        int ERR_ACCESS = 2;
        /**
         * File not Found error
         */
        int ERR_NOT_FOUND = 3;
        /**
         * File already exists
         */
        int ERR_EXISTS = 4;
        /**
         * Not enough space on the disk
         */
        int ERR_NO_SPACE = 5;
        /**
         * Operation Cancelled
         */
        int ERR_CANCELLED = 6;
        /**
         * Unknown error
         */
        int ERR_UNKNOWN = 7;

        @IntDef({ERR_NONE, ERR_IO, ERR_ACCESS, ERR_NOT_FOUND, ERR_EXISTS, ERR_NO_SPACE,
                ERR_CANCELLED, ERR_UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        @interface FileErrorCodeDef {
        }
    }

    /**
     * Definitions of attributes in file information block
     */
    interface FileAttributeFlag {
        /**
         * Each constant is a single bit, and a file's attribute may combine several with bitwise
         * OR.
         */
        int ATTR_READ_ONLY = 0x00000001;  // .R...
        int ATTR_HIDDEN = 0x00000002;  // ..H..
        int ATTR_SYSTEM = 0x00000004;  // ..S..
        int ATTR_DIRECTORY = 0x00000010;  // D
        int ATTR_ARCHIVE = 0x00000020;  // ..A.. = Archive
        int ATTR_DEVICE = 0x00000040;
        int ATTR_NORMAL = 0x00000080;  // ..... = Normal
        int ATTR_TEMPORARY = 0x00000100;  // ..... = Temporary
        int ATTR_SPARSE = 0x00000200;
        int ATTR_REPARSE = 0x00000400;
        int ATTR_COMPRESSED = 0x00000800;  // .C... = Compressed file
        int ATTR_OFFLINE = 0x00001000;
        int ATTR_NOT_INDEXED = 0x00002000;
        int ATTR_ENCRYPTED = 0x00004000;  // .E... = Encrypted file
        int ATTR_VIRTUAL = 0x00010000;

        /**
         * flag = true lets lint accept OR-combined values, for example ATTR_HIDDEN |
         * ATTR_DIRECTORY = 0x12.
         */
        @IntDef(flag = true, value = {
                ATTR_READ_ONLY, ATTR_HIDDEN, ATTR_SYSTEM, ATTR_DIRECTORY, ATTR_ARCHIVE,
                ATTR_DEVICE, ATTR_NORMAL, ATTR_TEMPORARY, ATTR_SPARSE, ATTR_REPARSE,
                ATTR_COMPRESSED, ATTR_OFFLINE, ATTR_NOT_INDEXED, ATTR_ENCRYPTED, ATTR_VIRTUAL
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface FileAttributeFlagDef {
        }
    }

    @Keep
    class FileInfoHeader {
        /**
         * fileNum is a short, so counts above 32767 cannot be represented.
         */
        public short fileNum;
        public String path;

        @Override
        public String toString() {
            return "FileInfoHeader{" +
                    "fileNum=" + fileNum +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Keep
    class FileInfo {
        /**
         * sequence is a short, the same width as the indices taken by doFileOpDelete,
         * doFileOpRename and doFileOpCopyMv.
         */
        public short sequence;
        public int attribute;
        public long size;
        public long accessTime;
        public short iconId;
        public String name;

        /**
         * Tests only the directory bit, so other bits set alongside it do not matter. For example,
         * attribute 0x12 is both a folder and hidden.
         */
        public final boolean isFolder() {
            return (attribute & FileAttributeFlag.ATTR_DIRECTORY) > 0;
        }

        public final boolean isHidden() {
            return (attribute & FileAttributeFlag.ATTR_HIDDEN) > 0;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "sequence=" + sequence +
                    ", attribute=" + attribute +
                    ", size=" + size +
                    ", accessTime=" + accessTime +
                    ", iconId=" + iconId +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    @Keep
    class RootLinkHeader {
        public int rootLinkId;
        public short fileNum;
        public String path;

        @Override
        public String toString() {
            return "RootLinkHeader{" +
                    "rootLinkId=" + rootLinkId +
                    ", fileNum=" + fileNum +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Keep
    class RootLinkInfo {
        /**
         * Same int width as the linkId taken by getLinkList.
         */
        public int rootLinkId;
        public short iconId;
        public String name;
        public String path;

        @Override
        public String toString() {
            return "RootLinkInfo{" +
                    "rootLinkId=" + rootLinkId +
                    ", iconId=" + iconId +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    @Keep
    class DriveInfo {
        public char drive;      /*'A', 'B'*/
        public byte type;

        public short iconId;

        public String name;

        @Override
        public String toString() {
            return "DriveInfo{" +
                    "drive=" + drive +
                    ", type=" + type +
                    ", iconId=" + iconId +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * File Manager root folder information
     */
    @Keep
    class RootHeader {
        /**
         * Number of root links in the root folder
         */
        public byte rootLinkCnt;
        /**
         * Number of drives in the root folder
         */
        public byte driveCnt;

        /**
         * Read for logging in FileManagerJniImpl.onGetRootList.
         */
        public String computerName;

        @Override
        public String toString() {
            return "RootHeader{" +
                    "rootLinkCnt=" + rootLinkCnt +
                    ", driveCnt=" + driveCnt +
                    ", computerName='" + computerName + '\'' +
                    '}';
        }
    }

    /**
     * Holds only a path and a directory flag. Unlike the other holders it has no toString, so it
     * logs as the default object string.
     */
    @Keep
    class FileItem {
        public boolean isDirectory;
        public String path;
    }


}
