/*
 * Implements the repository over the device's own file system. Listing, root listing and deletion
 * run as named background tasks submitted through ThreadHelper, and their Futures are kept so that
 * cancelTask can interrupt them. Folder creation and renaming run on the calling thread. Listings
 * report to StatusListener and operations to RepositoryListener, sending START first and a success
 * or failure afterwards. setStatusListener must be called before listing, since the listing paths
 * use it without a null check.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptors;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileModel implements FileTransferRepository<File> {

    private final Logger logger = LoggerFactory.getLogger("ST-File");
    private final Context context;

    private FileTransferRepository.RepositoryListener listener;
    private FileTransferRepository.StatusListener statusListener;
    /**
     * Handles of the latest submitted tasks. Each new submission replaces the previous handle, so
     * cancelTask reaches only the most recent task of each kind.
     */
    private Future rootFuture;
    private Future listFuture;
    private Future deleteFuture;
    private final FileUtils fileUtils;

    public LocalFileModel(Context context, FileUtils fileUtils, FileTransferRepository.RepositoryListener listener) {
        this.context = context;
        this.fileUtils = fileUtils;
        this.listener = listener;
    }


    @Override
    public void listFiles(@Nullable String path) {
        // A null or empty path is rejected before START, so the listener hears nothing about it.
        if (TextUtils.isEmpty(path)) {
            logger.warn("getFileList IllegalArgument");
            return;
        }
        statusListener.onListResult(FileResult.started(TransferState.fromRoot(false)));
        listFuture = ThreadHelper.submitNamed(new ListDirTask(path), "LIST_DIR");
    }

    @Override
    public void setListener(FileTransferRepository.RepositoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void deleteFiles(List<File> files) {
        if (files == null || files.size() <= 0) {
            logger.warn("deleteFile IllegalArgument");
            return;
        }
        // Deletes are reported as opType 4, and the failure paths below report it with error 3.
        listener.onOpResult(FileResult.started(FileEntries.pending(4)));
        deleteFuture = ThreadHelper.submitNamed(new DeleteTask(files), "DELETE_FILE");

    }


    @Override
    public void setStatusListener(FileTransferRepository.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    @Deprecated
    public void changePath(@NonNull String path) {
    }

    @Override
    public void cancelTask(@OpType int type) {
        // TASK_LIST cancels both the root task and the directory task, since both report through
        // onListResult. cancel(true) interrupts a running task; other types are ignored.
        switch (type) {
            case TASK_DELETE:
                if (deleteFuture != null) {
                    deleteFuture.cancel(true);
                }
                break;
            case TASK_LIST:
                if (rootFuture != null) {
                    rootFuture.cancel(true);
                }
                if (listFuture != null) {
                    listFuture.cancel(true);
                }
                break;
        }
    }

    private class DeleteTask implements Runnable {

        private final List<File> files;

        public DeleteTask(List<File> files) {
            this.files = files;
        }


        /**
         * Deletes a file through fileUtils. A directory is deleted by recursing into its children
         * and then deleting the directory itself. Only the top-level delete decides the result,
         * because a child left behind keeps the directory non-empty and makes File.delete return
         * false. Null input, a path that is neither file nor directory, or an unreadable listing
         * all return false.
         */
        private boolean deleteRecursive(File fileOrDirectory) throws SecurityException {
            if (fileOrDirectory != null) {
                logger.trace("file:{}, isFile:{}", fileOrDirectory, fileOrDirectory.isFile());
                if (fileOrDirectory.isFile()) {
                    return fileUtils.deleteFile(fileOrDirectory.getPath());
                } else if (fileOrDirectory.isDirectory()) {
                    File[] list = fileOrDirectory.listFiles();
                    if (list != null) {
                        for (File child : list) {
                            deleteRecursive(child);
                        }
                        return fileOrDirectory.delete();

                    }
                }
            }
            return false;
        }

        /**
         * Copies the paths into an array for one fileUtils.deleteFiles call. An
         * UnsupportedOperationException from that call sends run to the per-file fallback.
         */
        private boolean deleteMultiple(List<File> fileList) throws SecurityException {
            if (fileList == null) {
                return false;
            }
            String[] filePathArray = new String[fileList.size()];
            for (int iLoop = 0; iLoop < fileList.size(); iLoop++) {
                filePathArray[iLoop] = fileList.get(iLoop).getPath();
            }
            return fileUtils.deleteFiles(filePathArray);

        }

        @Override
        public void run() {
            // The batch call reports a single result for the whole list. If the batch call throws
            // UnsupportedOperationException, each file is deleted recursively and gets its own
            // result. A SecurityException on one file hands that path to onDeleteRequired instead.
            if (files == null || files.size() <= 0) {
                listener.onOpResult(FileResult.failed(FileEntries.failure(4, 3)));
            } else {
                try {
                    if (deleteMultiple(files)) {
                        listener.onOpResult(FileResult.succeeded(FileEntries.success(4)));
                    } else {
                        listener.onOpResult(FileResult.failed(FileEntries.failure(4, 3)));
                    }
                } catch (SecurityException e) {
                } catch (UnsupportedOperationException e) {
                    for (File file : files) {
                        try {
                            if (deleteRecursive(file)) {
                                listener.onOpResult(FileResult.succeeded(FileEntries.success(4)));
                            } else {
                                listener.onOpResult(FileResult.failed(FileEntries.failure(4, 3)));
                            }
                        } catch (SecurityException e2) {
                            logger.error("SecurityException:\n", e2);
                            listener.onDeleteRequired(file.getPath());
                        }
                    }
                }
            }
        }
    }

    private class GetRootTask implements Runnable {
        private final String[] paths;

        public GetRootTask(String[] paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            // External storage always takes slot 0, and the given paths fill the slots from 1,
            // skipping any path equal to it ignoring case. Example: paths {"/a", storage} give a
            // length-3 array {storage, /a, null}; the skipped slot is left null and passed on
            // unchanged.
            String secondaryPath = Environment.getExternalStorageDirectory().toString();
            File secondaryStorage = new File(secondaryPath);
            File[] filesArray = new File[1];
            if (paths != null && paths.length > 0) {
                filesArray = new File[paths.length + 1];
                int index = 1;
                for (String root : paths) {
                    File file = new File(root);
                    if (!file.getPath().equalsIgnoreCase(secondaryStorage.getPath())) {
                        filesArray[index] = file;
                        index++;
                    }
                }
            }
            filesArray[0] = secondaryStorage;
            List<FileDescriptor2> r = FileDescriptors.fromJavaFiles(filesArray, true, secondaryPath);
            statusListener.onListResult(FileResult.succeeded(TransferState.of(r, true)));
        }
    }

    private class ListDirTask implements Runnable {
        private final String path;

        public ListDirTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            if (listener == null) {
                return;
            }

            File directory = new File(path);
            // listFiles() is passed as is, and it is null when the path exists but is not a
            // directory. A missing path reports failure with error 3.
            if (directory.exists()) {
                statusListener.onListResult(FileResult.succeeded(TransferState.of(FileDescriptors.fromJavaFiles(directory.listFiles(), false, ""), false)));
                return;
            }
            //Error:Path not exists
            statusListener.onListResult(FileResult.failed(TransferState.fromError(3)));
        }
    }

    @Override
    public void listRoots(String[] paths) {
        // The START carries root=true so the listener can tell a root listing from a directory
        // listing.
        statusListener.onListResult(FileResult.started(TransferState.fromRoot(true)));
        rootFuture = ThreadHelper.submitNamed(new GetRootTask(paths), "GET_ROOT");
    }

    /**
     * Wraps the file in a one-element list so single deletes share the argument check and the
     * background task.
     */
    @Override
    public void deleteFile(File file) {
        List<File> filesList = new ArrayList<>();
        filesList.add(file);
        deleteFiles(filesList);
    }

    /**
     * Runs on the calling thread. Success is reported when fileUtils.createDirectory returns true for the
     * path, otherwise a failure with error 7.
     */
    @Override
    public void createFolder(File file) {
        if (file == null) {
            logger.warn("createFile IllegalArgument");
            return;
        }
        listener.onOpResult(FileResult.started(FileEntries.pending(3)));
        if (fileUtils.createDirectory(file.getPath())) {
            listener.onOpResult(FileResult.succeeded(FileEntries.success(3)));
        } else {
            listener.onOpResult(FileResult.failed(FileEntries.failure(3, 7)));
        }
    }

    @Override
    public void renameFile(File file, String newFilename) {
        // A null file or an empty name is rejected before START is sent.
        if (file == null || TextUtils.isEmpty(newFilename)) {
            logger.warn("renameFile IllegalArgument");
            return;
        }
        String oldPath = file.getPath();
        String newPath = null;
        String parent = file.getParent();
        listener.onOpResult(FileResult.started(FileEntries.pending(5)));
        if (parent != null) {
            newPath = parent + File.separator + newFilename;
        }
        try {
            if (fileUtils.renameFile(oldPath, newPath)) {
                listener.onOpResult(FileResult.succeeded(FileEntries.success(5)));
            } else {
                listener.onOpResult(FileResult.failed(FileEntries.failure(5, 7)));
            }
        } catch (SecurityException e) {
            // On a SecurityException no failure result is sent; onRenameRequired gets the old path
            // and the bare new name.
            logger.error("SecurityException:\n", e);
            listener.onRenameRequired(oldPath, newFilename);
        }

    }
}
