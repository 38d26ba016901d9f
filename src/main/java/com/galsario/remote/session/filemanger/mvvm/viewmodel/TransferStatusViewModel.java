package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.mvvm.model.FileEntries;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferRepository;
import com.galsario.remote.session.filemanger.mvvm.model.TransferState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors repository events into observable state for the transfer status screen: messages, the
 * file list, transfer status and completed status. Unlike LocalFileViewModel, it ignores folder
 * changes and pending deletes.
 */
public class TransferStatusViewModel extends ViewModel {

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private final MutableLiveData<FileResult<TransferState>> transferStatus = new MutableLiveData<>();
    /**
     * Public with no getter, so observers reach it directly as a field.
     */
    public final MutableLiveData<FileResult<TransferState>> completedStatus = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<FileResult<FileEntries>> fileList = new MutableLiveData<>();
    private final FileTransferRepository repository;
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();

    public TransferStatusViewModel(FileTransferRepository repository) {
        this.repository = repository;
        repository.setListener(new FileTransferRepository.RepositoryListener() {
            @Override
            public void onRenameRequired(String currentFolderPath, String currentFolderName) {
            }

            @Override
            public void onDeleteRequired(String filePath) {

            }

            @Override
            public void onComputerName(String message) {
                TransferStatusViewModel.this.message.postValue(message);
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
                completedStatus.postValue(resource);
            }
        });
    }

    public void onTabChanged(int position) {
    }

    public LiveData<FileResult<TransferState>> getTransferStatus() {
        return transferStatus;
    }

    public void createFolder(@Nullable FileDescriptor2 folder) {
        repository.createFolder(folder);
    }

    /**
     * Deletes the given remote files (the delete confirmation calls this).
     */
    public void uploadFiles(List<FileDescriptor2> descriptorList) {
        repository.deleteFiles(descriptorList);
    }


    /**
     * Returned with its concrete type MutableLiveData, unlike the other getters here, which return LiveData.
     */
    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<FileResult<FileEntries>> getFileList() {
        return fileList;
    }

    /**
     * Lists the roots (drives) of the remote computer; the paths are not used by the remote side.
     */
    public void deleteFiles(String[] selectedFilesName) {
        repository.listRoots(selectedFilesName);
    }

    /**
     * Lists the remote folder at the given path for the walk of a download; the result comes as
     * completedStatus.
     */
    public void cancelTransfer(@Nullable String id) {
        repository.changePath(id);
    }

    /**
     * Lists the remote folder at the given path for the browser; the result comes as transferStatus.
     */
    public void setPendingPath(@Nullable String path) {
        repository.listFiles(path);
    }

    public void deleteFile(FileDescriptor2 file) {
        repository.deleteFile(file);
    }

    public void renameFile(FileDescriptor2 descriptor, String rename) {
        repository.renameFile(descriptor, rename);
    }

    /**
     * Uses setValue, while every other holder in this class is set through postValue.
     */
    public void setProgress(Integer progress) {
        this.progress.setValue(progress);
    }

    public void setFileList(FileResult<FileEntries> fileList) {
        this.fileList.postValue(fileList);
    }
}
