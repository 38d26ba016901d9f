/*
 * Tracks every file transfer of a session in one map and keeps a UI-facing view of it in step with
 * the transfer engine. addDownload, addUpload and retryTransfer start a transfer through
 * FileTransferApi, then insert a started entry under the returned id. The listener set in the
 * constructor then moves each entry between started, paused, cancelled, succeeded and failed as
 * callbacks arrive. After each change the same map is reposted and, when a summary reporter is
 * set, per-direction totals are recomputed and pushed. Pause, resume and cancel only forward to
 * the api; their effect on the map comes from later callbacks.
 */
package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import androidx.annotation.AnyThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.service.TransferListener;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferApi;
import com.galsario.remote.utils.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one FileResult per transfer id, built from FileTransferApi callbacks. It can also report
 * per-direction totals under summaryId. Record type 0 is a download and type 1 an upload.
 */
public class TransferTaskViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Holds one ConcurrentHashMap for its whole life: every postValue reposts the instance that
     * getValue returned, so getValue is never null and observers get the same mutated object each
     * time. The concurrent map lets api callbacks and UI calls change it from different threads.
     */
    private final MutableLiveData<Map<String, FileResult<FileTransferRecord>>> tasks = new MutableLiveData<>(new ConcurrentHashMap<>());
    /**
     * An opaque key, handed back to the summary reporter with each update.
     */
    private final long summaryId;

    /**
     * Optional. While it is null, updateSummary returns at once and clearTasks sends no zeroed
     * totals.
     */
    private TransferListener summaryReporter;

    /**
     * These objects are reused for every report rather than rebuilt; updateSummary overwrites all
     * four values and clearTasks resets them.
     */
    private final TransferListener.TransferStats downloadSummary = new TransferListener.TransferStats();
    private final TransferListener.TransferStats uploadSummary = new TransferListener.TransferStats();
    /**
     * Each holds the record of the latest finished transfer in its direction. clearCompleted sets
     * both to null, so observers must accept null.
     */
    private final MutableLiveData<FileTransferRecord> uploadCompleted = new MutableLiveData<>();
    private final MutableLiveData<FileTransferRecord> downloadCompleted = new MutableLiveData<>();

    private final FileTransferApi transferApi;

    public TransferTaskViewModel(long summaryId, FileTransferApi transferClient) {
        this.summaryId = summaryId;
        this.transferApi = transferClient;
        this.transferApi.setListener(new FileTransferApi.TransferListener() {
            @Override
            public void onStatusChanged(String fileId, int status) {
                logger.trace("fileId:{}, ftc status:{}", fileId, status);
                Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
                FileResult<FileTransferRecord> lastResource = taskMap.get(fileId);
                // A callback whose id has no entry is logged and dropped, for example one removed
                // by removeTask or clearTasks while still running; the other callbacks do the
                // same.
                if (lastResource == null || lastResource.data == null) {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                    return;
                }
                // map the transfer status code to a resource state
                switch (status) {
                    // Code 2 becomes pause and stamps the checkpoint, 0 and 1 become start and
                    // stamp it again, so a resumed transfer's speed counts from its resume, and
                    // 3 becomes cancel. Any other code leaves the entry as it is but still
                    // republishes and refreshes the summary.
                    case 2: {
                        lastResource.data.updateCheckpoint(System.currentTimeMillis());
                        lastResource = FileResult.paused(lastResource.data.setState(status));
                        taskMap.put(fileId, lastResource);
                    }
                    break;
                    case 0:
                    case 1: {
                        lastResource.data.updateCheckpoint(System.currentTimeMillis());
                        lastResource = FileResult.started(lastResource.data.setState(status));
                        taskMap.put(fileId, lastResource);
                    }
                    break;
                    case 3: {
                        lastResource = FileResult.cancelled(lastResource.data.setState(status));
                        taskMap.put(fileId, lastResource);
                    }
                    break;
                }
                tasks.postValue(taskMap);
                updateSummary();
            }

            @Override
            public void onDone(String fileId) {
                logger.trace("fileId:{}", fileId);
                Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
                FileResult<FileTransferRecord> lastResource = taskMap.get(fileId);
                if (lastResource == null) {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                    return;
                } else {
                    lastResource.data.setTotalSize(System.currentTimeMillis());
                    lastResource = FileResult.succeeded(lastResource.data);
                    taskMap.put(fileId, lastResource);
                }

                tasks.postValue(taskMap);
                // Only types 0 and 1 publish a completion record. An entry of any other type is
                // still marked succeeded but posts to neither holder.
                if (lastResource.data.type == 0) {
                    downloadCompleted.postValue(lastResource.data);
                } else if (1 == lastResource.data.type) {
                    uploadCompleted.postValue(lastResource.data);
                }

                updateSummary();
            }

            @Override
            public void onProgress(String fileId, long total, long progress, long bps) {
                logger.trace("fileId:{}, totalSize:{}, progressSize:{}, bps:{}", fileId, total, progress, bps);
                Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
                FileResult<FileTransferRecord> lastResource = taskMap.get(fileId);
                if (lastResource == null) {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                    return;
                } else {
                    // Any progress report sets started status, so an entry shown as paused becomes
                    // started again when progress arrives for it.
                    lastResource = FileResult.started(lastResource.data.setProgress(progress));
                    taskMap.put(fileId, lastResource);
                }

                tasks.postValue(taskMap);
                updateSummary();
            }

            @Override
            public void onFailed(String fileId, int error) {
                logger.trace("fileId:{}, error:{}", fileId, error);

                Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
                FileResult<FileTransferRecord> lastResource = taskMap.get(fileId);

                if (lastResource == null) {
                    logger.warn("Last fileId:{}'s resource should not be null", fileId);
                    return;
                } else {
                    // Error 1 (cancelled) gives cancel status and any other code gives error
                    // status. Only error status counts as a fail in the summary and can be retried.
                    if (1 == error) {
                        taskMap.put(fileId, FileResult.cancelled(lastResource.data.setRetries(error)));
                    } else {
                        taskMap.put(fileId, FileResult.failed(lastResource.data.setRetries(error)));

                    }
                }

                tasks.postValue(taskMap);
                updateSummary();
            }
        });
    }

    /**
     * Recounts both directions from the whole map on every call, so removed entries drop out of
     * the totals at once. Cancelled entries are left out of count and bytes. Success adds to
     * transfers and error adds to fails, while started and paused entries add only to count and
     * bytes.
     */
    private void updateSummary() {
        if (summaryReporter == null) {
            return;
        }

        int downloads = 0;
        int downloadSuccesses = 0;
        int downloadFailures = 0;
        long downloadTotal = 0;
        long downloadProgress = 0;

        int uploads = 0;
        int uploadSuccesses = 0;
        int uploadFailures = 0;
        long uploadTotal = 0;
        long uploadProgress = 0;

        // Example: three downloads in SUCCESS (size 100, progress 100), ERROR (size 50, progress
        // 20) and CANCEL (size 80, progress 10) give count 2, transfers 1, fails 1, and bytes 150
        // total and 120 done. Entries of any type other than 0 or 1 are skipped.
        for (FileResult<FileTransferRecord> resource : tasks.getValue().values()) {
            if (resource.data.type == 0) {
                if (FileResult.ResourceStatus.CANCEL != resource.status) {
                    downloads++;
                    downloadTotal += resource.data.getSize();
                    downloadProgress += resource.data.getProgress();
                }
                if (FileResult.ResourceStatus.SUCCESS == resource.status) {
                    downloadSuccesses++;
                } else if (FileResult.ResourceStatus.ERROR == resource.status) {
                    downloadFailures++;
                }
            } else if (1 == resource.data.type) {
                if (FileResult.ResourceStatus.CANCEL != resource.status) {
                    uploads++;
                    uploadTotal += resource.data.getSize();
                    uploadProgress += resource.data.getProgress();
                }
                if (FileResult.ResourceStatus.SUCCESS == resource.status) {
                    uploadSuccesses++;
                } else if (FileResult.ResourceStatus.ERROR == resource.status) {
                    uploadFailures++;
                }
            }
        }
        downloadSummary.setCount(downloads)
                .setTransfers(downloadSuccesses)
                .setFails(downloadFailures)
                .setBytes(downloadTotal, downloadProgress);

        uploadSummary.setCount(uploads)
                .setTransfers(uploadSuccesses)
                .setFails(uploadFailures)
                .setBytes(uploadTotal, uploadProgress);

        // Both directions are sent together, even when only one of them changed.
        summaryReporter.updateTransfer(summaryId, downloadSummary, uploadSummary);
    } 


    @AnyThread
    public void resumeTransfer(final String id) {
        logger.trace("fileId:{}", id);
        // Nothing in the map changes here; the entry becomes started only if a status 0 or 1
        // callback follows.
        transferApi.resumeTransfer(id);
    }

    /**
     * Only entries in error status are retried, so failure, cancel and running entries are
     * ignored. Uploads (type 1) are retried as well as downloads.
     */
    public void retryTransfer(String fileId) {
        logger.trace("fileId:{}", fileId);
        // An empty id, a missing entry, an entry not in error status, or one without data all
        // return without starting anything.
        if (StringUtils.isEmpty(fileId)) {
            return;
        }

        Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
        FileResult<FileTransferRecord> lastResource = taskMap.get(fileId);

        if (lastResource == null || (lastResource.status != FileResult.ResourceStatus.ERROR)) {
            logger.warn("retryTransfer invalid, Last fileId:{} already removed or still in progress", fileId);
            return;
        }

        FileTransferRecord taskRecord = lastResource.data;
        if (taskRecord == null) {
            return;
        }

        final FileDescriptor2 localDescriptor = taskRecord.getDestination();
        final FileDescriptor2 remoteDescriptor = taskRecord.getSource();
        if (taskRecord.type == 1) {
            // The old entry is dropped because the restart gets a new id from the api; the
            // replacement is keyed by that id and starts in started status.
            taskMap.remove(fileId);
            // upload file

            String newFileId = transferApi.startUpload(
                    localDescriptor.path,
                    remoteDescriptor.path,
                    remoteDescriptor.getTitle()
            );
            taskMap.put(newFileId, FileResult.started(
                    new FileTransferRecord(
                            newFileId,
                            localDescriptor,
                            remoteDescriptor,
                            1
                    )
            ));
            // Neither retry branch calls updateSummary, so the totals reflect a retry only after
            // the next callback for any entry.
            tasks.postValue(taskMap);
            return;
        }


        // An entry whose type is neither 0 nor 1 is left in the map untouched.
        if (taskRecord.type == 0) {
            taskMap.remove(fileId);
            String newFileId = transferApi.startDownload(
                    localDescriptor.path,
                    localDescriptor.mode,
                    localDescriptor.aliasName,
                    remoteDescriptor.path,
                    remoteDescriptor.getTitle()
            );
            taskMap.put(newFileId, FileResult.started(
                    new FileTransferRecord(
                            newFileId,
                            remoteDescriptor,
                            localDescriptor,
                            0
                    )
            ));

            tasks.postValue(taskMap);
        }
    }

    /**
     * Returns this for chaining. Setting a reporter sends nothing until the next summary update.
     */
    public TransferTaskViewModel setSummaryReporter(TransferListener l) {
        summaryReporter = l;
        return this;
    }

    @AnyThread
    public String addDownload(FileDescriptor2 sourceDescriptor, FileDescriptor2 destinationDescriptor) {
        // The transfer is started before its entry exists, so a callback that reaches the listener
        // before the put below finds no entry and is dropped.
        String fileId = transferApi.startDownload(
                sourceDescriptor.path,
                sourceDescriptor.mode,
                sourceDescriptor.aliasName,
                destinationDescriptor.path,
                destinationDescriptor.getTitle()
        );
        Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
        FileResult<FileTransferRecord> oldResource = taskMap.get(fileId);
        // If the id is already present, the existing entry is kept as it is; the map is posted
        // either way.
        if (oldResource != null) {
            logger.warn("Last fileId:{} still in liveData", fileId);
        } else {
            // Download records take the destination descriptor first and the source second;
            // addUpload stores them in the opposite order.
            FileResult<FileTransferRecord> newResource = FileResult.started(
                    new FileTransferRecord(
                            fileId,
                            destinationDescriptor,
                            sourceDescriptor,
                            0
                    )
            );
            taskMap.put(fileId, newResource);
        }

        tasks.postValue(taskMap);
        return fileId;
    }

    @AnyThread
    public String addUpload(FileDescriptor2 sourceDescriptor, FileDescriptor2 destinationDescriptor) {
        logger.trace("");
        String fileId = transferApi.startUpload(
                sourceDescriptor.path,
                destinationDescriptor.path,
                destinationDescriptor.getTitle()
        );
        Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
        FileResult<FileTransferRecord> oldResource = taskMap.get(fileId);
        if (oldResource != null) {
            logger.warn("Last fileId:{} still in liveData", fileId);
        } else {
            FileResult<FileTransferRecord> newResource = FileResult.started(
                    new FileTransferRecord(
                            fileId,
                            sourceDescriptor,
                            destinationDescriptor,
                            1
                    )
            );
            taskMap.put(fileId, newResource);
        }
        tasks.postValue(taskMap);
        return fileId;
    }

    @AnyThread
    public void cancelDownload(FileDescriptor2 remoteDescriptor, String id) {
        logger.trace("fileId:{}", id);
        // Only the api is told. The descriptor's path is passed as the file name for the session
        // event, and the map entry keeps its status until a callback changes it.
        transferApi.stopDownload(id, remoteDescriptor.path);
    }

    @AnyThread
    public void cancelUpload(FileDescriptor2 remoteDescriptor, String id) {
        logger.trace("fileId:{}", id);
        transferApi.stopUpload(id, remoteDescriptor.path);

    }

    public void cancelAll() {
        logger.info("");
        // Iterating the concurrent map does not throw if callbacks change it meanwhile. Each entry
        // whose type is not 0 is cancelled as an upload, whatever its current status.
        Collection<FileResult<FileTransferRecord>> values = tasks.getValue().values();
        for (FileResult<FileTransferRecord> resource : values) {
            FileTransferRecord record = resource.data;
            if (record.type == 0) {
                cancelDownload(record.source, record.fileId);
            } else {
                cancelUpload(record.source, record.fileId);
            }
        }
    }

    @AnyThread
    public void cancelTransfer(final String id) {
        logger.trace("id:{}", id);
        // Empty ids and ids with no entry are ignored and never reach the api.
        if (StringUtils.isEmpty(id)) {
            return;
        }

        FileResult<FileTransferRecord> resource = tasks.getValue().get(id);
        if (resource == null) {
            return;
        }

        FileTransferRecord record = resource.data;
        if (record.type == 0) {
            cancelDownload(record.source, id);
        } else {
            cancelUpload(record.source, id);
        }
    }

    @AnyThread
    public void cancelTransfers(final Collection<String> taskIds) {
        logger.trace("ids:{}", taskIds);

        // A null collection does nothing; each id goes through cancelTransfer's own checks.
        if (null != taskIds) {
            for (String id : taskIds) {
                cancelTransfer(id);
            }
        }
    }

    public void clearTasks() {
        Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
        // Running transfers are not cancelled here; their later callbacks find no entry and are
        // dropped. The totals are zeroed and sent directly, which gives the same result
        // updateSummary would give on an empty map.
        taskMap.clear();
        tasks.postValue(taskMap);
        if (summaryReporter != null) {
            downloadSummary.reset();
            uploadSummary.reset();
            summaryReporter.updateTransfer(summaryId, downloadSummary, uploadSummary);
        }
    }

    /**
     * Observers receive the live map itself, not a copy of it.
     */
    public LiveData<Map<String, FileResult<FileTransferRecord>>> get() {
        return tasks;
    }

    public LiveData<FileTransferRecord> getDownloadCompleted() {
        return downloadCompleted;
    }

    public LiveData<FileTransferRecord> getUploadCompleted() {
        return uploadCompleted;
    }

    public void removeTask(String fileId) {
        logger.trace("fileId:{}", fileId);

        Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();
        // Only the local entry is removed; the transfer itself is not stopped.
        taskMap.remove(fileId);

        tasks.postValue(taskMap);

        updateSummary();
    }


    @AnyThread
    public void pauseTransfer(String fileId) {
        logger.trace("fileId:{}", fileId);
        // Nothing in the map changes here; the entry becomes paused only if a status 2 callback
        // follows.
        transferApi.pauseTransfer(fileId);
    }

    public void removeTasks(Collection<String> taskIds) {
        logger.trace("ids:{}", taskIds);

        Map<String, FileResult<FileTransferRecord>> taskMap = tasks.getValue();

        // Ids not in the map are skipped without notice. The summary is recomputed once, after all
        // the removals.
        for (String id : taskIds) {
            taskMap.remove(id);
        }

        tasks.postValue(taskMap);

        updateSummary();
    }

    public void clearCompleted() {
        // Posting null clears the last completion, so an observer that subscribes later is not
        // handed the old record again.
        downloadCompleted.postValue(null);
        uploadCompleted.postValue(null);
    }
}
