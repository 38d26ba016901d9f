/*
 * Runs log uploads one task at a time, keeping at most one waiting task that each newer request
 * made while a task runs replaces. upload moves the lifecycle state from INIT or STOPPED through
 * STARTING to STARTED and hands the task to runTask on the handler's thread. The manager observes
 * each task, and when the current one reaches STOPPED, update takes the waiting task and schedules
 * it. With a caller-supplied looper the follow-up goes to the caller's callback as a message;
 * otherwise a worker HandlerThread is created on first upload and torn down by stop. The listener
 * hears both lifecycle and task-state changes.
 */
package com.galsario.remote.utils.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.UploadLogApi;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUploadManager implements Observer, LogUploader {
    private final Logger logger = LoggerFactory.getLogger("ST-LogUpload");
    private final int maxTasks = 1;
    /**
     * Through replacePendingTask this holds at most one task, the latest request that arrived
     * while another was running.
     */
    private final ConcurrentLinkedQueue<LogUploadTask> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Not cleared when the task finishes, so runTask checks its state to decide whether a new task
     * may start.
     */
    private LogUploadTask currentTask;
    private LogUploadListener listener;
    /**
     * Null selects self-managed mode, where upload creates a worker thread and follow-ups are
     * posted as runnables.
     */
    private final Looper looper;
    private Handler handler;
    private HandlerThread uploadThread = null;
    private LogUploadState status = LogUploadState.INIT;

    public LogUploadManager(@NonNull Looper looper,@NonNull Handler.Callback callback){
        this.looper = looper;
        // In this mode update sends follow-ups as what 0 messages carrying the next task's log
        // file path, so this callback must handle them.
        this.handler = new Handler(looper,callback);
        this.uploadThread = null;
    }

    public LogUploadManager() {
        // handler stays null until upload creates the worker thread.
        this.looper = null;
    }

    /**
     * Acts only on a real change, so repeats notify nobody; every caller holds the manager lock,
     * so the listener runs while it is held.
     */
    private void setStatus(@NonNull LogUploadState status){
        if(this.status != status) {
            this.status = status;
            logger.trace("LogUploadManger status --> {}",status);
            LogUploadListener listener = this.listener;
            if(listener != null)
                listener.onStatusChanged(status);
        }
    }

    @Override
    public void upload(File file,@NonNull BraravikClient client,UploadLogApi.UploadReason reason,boolean zip) {
        final LogUploadTask task = new LogUploadTask
                .Builder()
                .withLogFile(file)
                .withBraravikContext(client)
                .withListener(reason)
                .withZip(zip)
                .build();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                runTask(task,false);
            }
        };
        synchronized (this) {
            // STOPPING drops the request, INIT and STOPPED restart, and STARTING or STARTED carry
            // on unchanged.
            switch (status){
                case STOPPING:
                    logger.warn("LogUploadManager dispose request due to in stopping");
                    return;
                case INIT:
                case STOPPED:
                    setStatus(LogUploadState.STARTING);
            }
            // Created lazily and only without a looper; stop nulls it, so an upload after stop
            // starts a fresh thread.
            if (this.looper == null && this.uploadThread == null) {
                this.uploadThread = new HandlerThread("LogUploadThread");
                this.uploadThread.start();
                this.handler = new Handler(this.uploadThread.getLooper());
            }

            // On the handler's thread the task runs inline, as the lock is re-entrant; otherwise
            // queued work, including follow-ups from update, is cleared so only the newest request
            // waits.
            if (Thread.currentThread() == (this.handler.getLooper().getThread())) {
                run.run();
            } else {
                this.handler.removeCallbacksAndMessages(null);
                this.handler.post(run);
            }
            setStatus(LogUploadState.STARTED);
        }
    }

    @Override
    public void setListener(LogUploadListener listener){
        this.listener = listener;
    }
    @VisibleForTesting
    public void replacePendingTask(@NonNull LogUploadTask task) {
        pendingTasks.clear();
        pendingTasks.add(task);
    }
    @VisibleForTesting
    public void startTask(@NonNull LogUploadTask task) {
        task.start();
    }
    @VisibleForTesting
    public LogUploadState getStatus(){
        return status;
    }
    @VisibleForTesting
    public void runTask(@NonNull LogUploadTask task,boolean replace) {
        if(task == null)
            return;
        task.addObserver(this);
        synchronized (this) {
            // stop may have run between posting this task and its execution.
            if (LogUploadState.STOPPED == status || LogUploadState.STOPPING == status) {
                logger.info("LogUploadManager had already stopped, skip all pending task");
                return;
            }
            if(currentTask == null || currentTask.getState() == LogUploadTask.UploadState.STOPPED) {
                // 清空之前的任務
                pendingTasks.clear();
                currentTask = task;
                startTask(task);
            }else{
                if(!replace) {
                    replacePendingTask(task);
                }
            }
        }
    }

    @Nullable
    public synchronized LogUploadTask pollTask() {
        if(pendingTasks.size() == 0)
            return null;
        return pendingTasks.poll();
    }

    @VisibleForTesting
    public int getPendingCount() {
        return pendingTasks.size();
    }
    @VisibleForTesting
    public LogUploadTask.UploadState getTaskState() {
        LogUploadTask task = currentTask;
        return task != null ? task.getState() : LogUploadTask.UploadState.INIT;
    }

    @Override
    public void stop(){
        synchronized (this) {
            if (LogUploadState.STOPPING == status || LogUploadState.STOPPED == status ||LogUploadState.INIT == status) {
                logger.info("LogUploadManger already in stop, skip");
            }
            // Set first so runTask and update, which check status, drop new work while teardown
            // proceeds.
            setStatus(LogUploadState.STOPPING);
            if(currentTask != null)
                currentTask.stop2();
            currentTask = null;
            pendingTasks.clear();
            // the handler only exists once upload() has run when built without a looper
            if (this.handler != null)
                this.handler.removeCallbacksAndMessages(null);
        }

        // Done outside the lock because a runnable on the upload thread calls runTask, which needs
        // this lock; joining while holding it could wait forever.
        if(uploadThread != null){
            try {
                uploadThread.quit();
                uploadThread.interrupt();
                uploadThread.join();
            }catch (InterruptedException e){
                logger.info("LogUploadManger join InterruptedException:\n",e);
                // Restores the caller's interrupt flag.
                Thread.currentThread().interrupt();
                uploadThread.interrupt();
            }finally {
                uploadThread = null;
            }
            logger.info("LogUploadManger finish join");
        }
        synchronized (this){
            // STOPPED only after the worker thread has gone, which lets a later upload start over.
            setStatus(LogUploadState.STOPPED);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        final LogUploadTask t = (LogUploadTask) observable;
        synchronized (this) {
            // Notifications from a superseded task are ignored.
            if(currentTask != t){
                return;
            }
        }
        // The listener is called outside the lock, on whatever thread the task notifies from.
        LogUploadListener listener = this.listener;
        if (listener != null) {
            listener.onTaskStateChanged(t.getState());
        }
        if (LogUploadTask.UploadState.STOPPED ==t.getState()) {
            synchronized (this) {
                if (LogUploadState.STOPPED == status || LogUploadState.STOPPING == status) {
                    logger.info("LogUploadManager had already stopped, skip all pending task");
                    return;
                }
                // Polling empties the slot, so each waiting task is scheduled once.
                final LogUploadTask task = pollTask();
                if (task != null) {
                    if(looper == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                runTask(task,true);
                            }
                        });
                    }else{
                        // Drops an earlier undelivered what 0 message so the callback receives
                        // only the latest path, not the task object.
                        handler.removeMessages(0);
                        handler.obtainMessage(0,task.getLogFilePath()).sendToTarget();
                    }
                } else {
                    logger.trace("LogUploadManager no pending task, return");
                }
            }
        }
    }
}
