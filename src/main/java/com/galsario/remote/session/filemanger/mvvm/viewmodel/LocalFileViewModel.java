/*
 * Exposes local file operations to the UI: commands are forwarded to a FileTransferRepository, and
 * results come back through two listeners registered in the constructor and are posted into
 * LiveData. Listing and operation results land in fileList, and transfer status results land in
 * transferStatus. A rename request is kept as currentFile and currentName until it is cleared.
 * Delete requests queue on a stack that getPendingDeleteFile drains one at a time. The UI triggers
 * an operation, waits for a callback, then reads the matching LiveData or pending value.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.session.filemanger.mvvm.model.FileEntries;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferRepository;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;

import java.io.File;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileViewModel extends ViewModel {

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private final MutableLiveData<FileResult<TransferState>> transferStatus = new MutableLiveData<>();
    private final MutableLiveData<FileResult<FileEntries>> fileList = new MutableLiveData<>();

    private final FileTransferRepository repository;
    /**
     * Paths pushed by onDeleteRequired are popped last-in first-out, so when several requests
     * queue up, the newest is handled first.
     */
    private final Stack<String> pendingDeletes = new Stack<>();
    private File currentFile;
    private String currentName;

    public LocalFileViewModel(FileTransferRepository repository) {
        this.repository = repository;
        // Callbacks may arrive off the main thread, so LiveData updates use postValue. If several
        // posts land before the main thread runs, observers see only the last one.
        repository.setListener(new FileTransferRepository.RepositoryListener() {
            @Override
            public void onRenameRequired(String currentFolderPath, String currentFolderName) {
                // This overwrites any earlier pending rename; getCurrentFile and getCurrentName
                // keep returning these values until clearCurrentFile runs.
                currentFile = new File(currentFolderPath);
                currentName = currentFolderName;
            }

            @Override
            public void onDeleteRequired(String filePath) {
                pendingDeletes.push(filePath);
            }

            @Override
            public void onComputerName(String message) {

            }

            @Override
            public void onOpResult(FileResult<FileEntries> resource) {
                fileList.postValue(resource);
            }
        });
        repository.setStatusListener(new FileTransferRepository.StatusListener() {
            @Override
            public void onListResult(FileResult<TransferState> resource) {
                transferStatus.postValue(resource);

            }

            @Override
            public void onRefreshResult(FileResult<TransferState> resource) {

            }
        });
    }

    public void deleteFile(File file) {
        repository.deleteFile(file);
    }

    public void renameFile(File file, String rename) {
        repository.renameFile(file, rename);
    }

    /**
     * Lets the UI push a result into the same holder that the repository callbacks post to.
     */
    public void setFileList(FileResult<FileEntries> fileList) {
        this.fileList.postValue(fileList);
    }

    /**
     * Cancels the repository's tasks of types 1 through 4 (delete, change path, create, list).
     */
    public void resetSortOrder() {
        repository.cancelTask(1);
        repository.cancelTask(2);
        repository.cancelTask(3);
        repository.cancelTask(4);
    }

    /**
     * Deletes the given local files.
     */
    public void uploadFiles(List<File> files) {
        repository.deleteFiles(files);
    }

    public void setSortOrder(int sortOrder) {
        // The value is passed unchanged as the task type to cancel, which is the same call
        // resetSortOrder makes for types 1 to 4.
        repository.cancelTask(sortOrder);
    }

    public void clearCurrentFile() {
        currentFile = null;
        currentName = null;
    }

    public LiveData<FileResult<TransferState>> getTransferStatus() {
        return transferStatus;
    }

    public void createFolder(@Nullable File folder) {
        repository.createFolder(folder);
    }

    public void listFiles(@Nullable String path) {
        repository.listFiles(path);
    }


    public LiveData<FileResult<FileEntries>> getFileList() {
        return fileList;
    }

    public File getPendingDeleteFile() {
        try {
            // Returns null after logging when the stack is empty. The general catch also covers a
            // null path pushed onto the stack, since new File(null) throws.
            return new File(pendingDeletes.pop());
        } catch (EmptyStackException emptyStackException) {
            logger.warn("getPendingDeleteFile exception:\n", emptyStackException);
        } catch (Exception e) {
            logger.warn("getPendingDeleteFile exception:\n", e);
        }
        return null;
    }

    public String getCurrentName() {
        return currentName;
    }


    public File getCurrentFile() {
        return currentFile;
    }


    /**
     * Lists the given local roots.
     */
    public void deleteFiles(String[] selectedFilesName) {
        repository.listRoots(selectedFilesName);
    }
}
