package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.V_2;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.z0_2;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.mvvm.model.FileEntries;
import com.galsario.remote.session.filemanger.mvvm.model.FileResource;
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
public class TransferStatusViewModel extends z0_2 {

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private final b0_2<FileResource<TransferState>> transferStatus = new b0_2<>();
    /**
     * Public with no getter, so observers reach it directly as a field.
     */
    public final b0_2<FileResource<TransferState>> completedStatus = new b0_2<>();
    private final b0_2<String> message = new b0_2<>();
    private final b0_2<FileResource<FileEntries>> fileList = new b0_2<>();
    private final FileTransferRepository repository;
    private final b0_2<Integer> progress = new b0_2<>();

    public TransferStatusViewModel(FileTransferRepository repository) {
        this.repository = repository;
        repository.addRepositoryListener(new FileTransferRepository.RepositoryListener() {
            @Override
            public void onCurrentFileChanged(String currentFolderPath, String currentFolderName) {
            }

            @Override
            public void onPendingDelete(String filePath) {

            }

            @Override
            public void onMessage(String message) {
                TransferStatusViewModel.this.message.o(message);
            }

            @Override
            public void onFileListChanged(FileResource<FileEntries> resource) {
                fileList.o(resource);
            }
        });
        repository.addStatusListener(new FileTransferRepository.StatusListener() {
            @Override
            public void onTransferStatusChanged(FileResource<TransferState> resource) {
                transferStatus.o(resource);
            }

            @Override
            public void onCompletedStatusChanged(FileResource<TransferState> resource) {
                completedStatus.o(resource);
            }
        });
    }

    public void onTabChanged(int position) {
    }

    public V_2<FileResource<TransferState>> getTransferStatus() {
        return transferStatus;
    }

    public void createFolder(@Nullable String folderName) {
        repository.createFolder(folderName);
    }

    public void uploadFiles(List<FileDescriptor2> descriptorList) {
        repository.uploadFiles(descriptorList);
    }


    /**
     * Returned with its concrete type b0_2, unlike the other getters here, which return V_2.
     */
    public b0_2<Integer> getProgress() {
        return progress;
    }

    public V_2<String> getMessage() {
        return message;
    }

    public V_2<FileResource<FileEntries>> getFileList() {
        return fileList;
    }

    public void deleteFiles(String[] selectedFilesName) {
        repository.deleteFiles(selectedFilesName);
    }

    /**
     * id may be null and is passed to the repository unchanged.
     */
    public void cancelTransfer(@Nullable String id) {
        repository.cancelTransfer(id);
    }

    public void deleteFile(FileDescriptor2 file) {
        repository.deleteFile(file);
    }

    public void renameFile(FileDescriptor2 descriptor, String rename) {
        repository.renameFile(descriptor, rename);
    }

    /**
     * Uses r, while every other holder in this class is set through o.
     */
    public void setProgress(Integer progress) {
        this.progress.r(progress);
    }

    public void setFileList(FileResource<FileEntries> fileList) {
        this.fileList.o(fileList);
    }
}
