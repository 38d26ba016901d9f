/*
 * Common contract for browsing and changing files, generic over the item type: File in
 * LocalFileModel, FileDescriptor2 in RemoteFileModel. Listings report through StatusListener and
 * file operations through RepositoryListener. The TASK_ constants are the values cancelTask
 * switches on, and OpType is a source-only marker for those int arguments.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface FileTransferRepository<T> {
    int TASK_DELETE = 1;
    int TASK_CHANGE_PATH = 2;
    int TASK_CREATE = 3;
    int TASK_LIST = 4;
    @Retention(RetentionPolicy.SOURCE)
    @interface OpType {

    }


    void listFiles(@Nullable String filepath);

    void setListener(RepositoryListener listener);

    void setStatusListener(StatusListener statusListener);

    void deleteFiles(List<T> files);

    void renameFile(T file, String newFilename);

    void createFolder(T file);

    void listRoots(String[] paths);

    void changePath(@NonNull String path);

    void deleteFile(T file);

    void cancelTask(@OpType int type);

    /**
     * onListResult carries directory and root listings; onRefreshResult carries listings started
     * by changePath.
     */
    interface StatusListener {
        void onListResult(FileResult<TransferState> resource);

        void onRefreshResult(FileResult<TransferState> resource);
    }

    interface RepositoryListener {
        void onDeleteRequired(String path);

        void onRenameRequired(String oldname, String newname);

        void onOpResult(FileResult<FileEntries> resource);

        void onComputerName(String computerName);
    }


}
