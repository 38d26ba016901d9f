/*
 * Holds transfer screen state as LiveData fields that the UI observes and writes. These cover
 * counts of tasks, finished and failed ones, pause, visibility, selection mode, the current server
 * and a map of transfer records keyed by string. The getters unwrap values with defaults of false
 * or 0 when a field holds null, so callers need no null checks. Two lookups scan the task map for
 * an unfinished transfer aimed at a given destination path and name, one for records of type 0 and
 * one for type 1.
 */
package com.galsario.file.datalist;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Starts as null rather than false, so observers receive null until a value is posted.
     */
    public final MutableLiveData<Boolean> refreshing = new MutableLiveData<>(null);

    public final MutableLiveData<Boolean> paused = new MutableLiveData<>(false);

    public final MutableLiveData<Integer> taskCount = new MutableLiveData<>(0);

    public final MutableLiveData<Integer> doneCount = new MutableLiveData<>(0);

    public final MutableLiveData<Integer> failedCount = new MutableLiveData<>(0);

    public final MutableLiveData<Boolean> visible = new MutableLiveData<>(true);

    public final MutableLiveData<Boolean> selectionMode = new MutableLiveData<>(false);

    /**
     * No initial value, so getValue returns null until progress is first posted.
     */
    public final MutableLiveData<Integer> progress = new MutableLiveData<>();

    public final MutableLiveData<ServerBean> currentServer = new MutableLiveData<>();

    public final MutableLiveData<Map<String, FileResult<FileTransferRecord>>> tasks = new MutableLiveData<>();

    public final MutableLiveData<Boolean> canPause = new MutableLiveData<>(true);

    public final MutableLiveData<Boolean> canCancel = new MutableLiveData<>(true);

    public boolean isCancelable() {
        return canCancel.getValue() != null && canCancel.getValue();
    }

    public boolean isPausable() {
        return canPause.getValue() != null && canPause.getValue();
    }

    public int getTaskCount() {
        if (taskCount.getValue() == null) {
            return 0;
        }
        return taskCount.getValue();
    }

    /**
     * Returns true when some type 0 record still in INIT, START or PAUSE targets the same
     * destination summary and alias name. Finished, failed and other-type records are skipped, and
     * a null map gives false.
     */
    public boolean hasPendingTask(String targetPath, String targetName) {
        Map<String, FileResult<FileTransferRecord>> fileTaskList = tasks.getValue();
        if (fileTaskList == null) {
            return false;
        }

        for (FileResult<FileTransferRecord> task : fileTaskList.values()) {
            if (task.data.type == 0) {
                if ((task.status == FileResult.ResourceStatus.INIT
                        || task.status == FileResult.ResourceStatus.START
                        || task.status == FileResult.ResourceStatus.PAUSE)) {
                    logger.debug("destPath:{}, name:{}", targetPath, targetName);
                    logger.debug("taskPath:{}, name:{}", task.data.destination.getSummary(), task.data.destination.aliasName);
                    // equals is called on targetPath and targetName, so both must be non-null once
                    // a candidate record is reached.
                    if (targetPath.equals(task.data.destination.getSummary()) && targetName.equals(task.data.destination.aliasName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isPaused() {
        return paused.getValue() != null && paused.getValue();
    }

    public boolean isVisible() {
        return visible.getValue() != null && visible.getValue();
    }

    /**
     * Same scan as hasPendingTask but for records of type 1, and without the debug logging.
     */
    public boolean hasRunningTask(String targetPath, String targetName) {
        Map<String, FileResult<FileTransferRecord>> fileTaskList = tasks.getValue();
        if (fileTaskList == null) {
            return false;
        }

        for (FileResult<FileTransferRecord> task : fileTaskList.values()) {
            if (task.data.type == 1) {
                if ((task.status == FileResult.ResourceStatus.INIT
                        || task.status == FileResult.ResourceStatus.START
                        || task.status == FileResult.ResourceStatus.PAUSE)) {
                    if (targetPath.equals(task.data.destination.getSummary()) && targetName.equals(task.data.destination.aliasName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getDoneCount() {
        if (doneCount.getValue() == null) {
            return 0;
        }
        return doneCount.getValue();
    }

    public int getFailedCount() {
        if (failedCount.getValue() == null) {
            return 0;
        }
        return failedCount.getValue();
    }
}
