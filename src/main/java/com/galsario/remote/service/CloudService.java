/*
 * Runs the client's cloud-side work on a private HandlerThread and hands itself out as a Binder
 * that implements CloudServiceApi. start creates the thread and handler and marks the service
 * STARTED. Log upload and policy requests are refused unless the service is STARTED, while
 * notification fetching and relay lookups make no status check. Notification results come back
 * through notificationCallback, which splits messages into revoked and unrevoked and feeds the
 * store, version holder and message callback given through the setters. stop tears these pieces
 * down and joins the thread, after which start can build a fresh one.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.galsario.braravik.api.UploadLogApi;
import com.galsario.braravik.json.BraravikRelayInfoJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.src.RelayInfoTask;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.service.message.NotifyMessage;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.Resource;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.tracking.MessageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudService extends Binder implements CloudServiceApi, Handler.Callback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");

    private LogUploadHandler logUploader;
    private HandlerThread handlerThread;
    /**
     * Package-visible so BraravikReadyListener can post to it. It is null until the first start
     * and replaced by each start.
     */
    Handler handler;

    /**
     * Changed only inside the synchronized start and stop and read by the synchronized uploadLog
     * and requestPolicy. STARTING and STOPPING last only while start or stop is running.
     */
    private CommandStatus status = CommandStatus.IDLE;

    /**
     * Package-visible because BraravikReadyListener hands it to removeCommands on each
     * command-list change.
     */
    final CommandHandler commandHandler;
    private final BraravikProvider contextHolder;
    private final BraravikCommandCenter braravikManager;
    private TaskScheduler sessionTask;
    private VersionInfo sessionListener;
    private MessageStore notificationListener;
    private MessageCallback messageListener;
    private String userId;

    private final BraravikCommandCenter.CommandListListener braravikCallback = new BraravikReadyListener(this);
    private final TaskScheduler.ResultListener notificationCallback = new TaskScheduler.ResultListener() {

        @Override
        public void onResult(NotifyMessage result) {
            // code 0 means success. Any other code only logs and leaves listeners untouched.
            if (result.code == 0) {
                final String nextVersion = result.getNotifies().getMsgVersion();
                final Integer category = result.getNotifies().getSubscribedCategory();
                List<Message2> tmpList = NotifyMessage.toMessageList(result);

                // Example: three messages with one revoked give one entry in revokedList and two
                // in unrevokedList, so onLoaded gets two and onUpdated gets one. Only unrevoked
                // messages are tracked, tagged with userId, which is null if setUserId was never
                // called.
                List<Message2> revokedList = new ArrayList<>();
                List<Message2> unrevokedList = new ArrayList<>();
                for (Message2 message : tmpList) {
                    if (message.isRevoked()) {
                        revokedList.add(message);
                    } else {
                        unrevokedList.add(message);
                        //send tracking for loaded message
                        final MessageEntry entry = TrackingEntryFactory.createMessageEntry(message);
                        entry.setUserId(userId);
                        TrackingHelper.report(entry);
                    }
                }

                // removeById(category) runs before both writes, so its removal can't undo what
                // this result adds. The version is set in the same branch, so it only advances
                // when a store has been set.
                if(notificationListener != null) {
                    sessionListener.setVersion(nextVersion);
                    notificationListener.removeById(category);
                    if(!revokedList.isEmpty())
                        notificationListener.setMessages(revokedList);
                    if(!unrevokedList.isEmpty())
                        notificationListener.addAll(unrevokedList);
                }

                if(messageListener != null && !unrevokedList.isEmpty()) {
                    messageListener.onLoaded(unrevokedList, category);
                }

                if(messageListener != null && !revokedList.isEmpty()) {
                    messageListener.onUpdated(revokedList);
                }
            } else{
                LOG.warn("get_notification failed:{}({})", result.code,  result.getErrorMessage());
            }
        }
    };

    /**
     * A process-wide instance reused across restarts; requestPolicy points it at the current
     * handler.
     */
    private final PolicyController policyManager = PolicyManager.getInstance();

    /**
     * Created lazily by uploadLog. Its field initializer reads handlerThread's looper, so it can
     * only be built after start. stop drops it so that the next start gets one bound to the new
     * thread.
     */
    private class LogUploadHandler implements Handler.Callback {

        private final com.galsario.remote.utils.log.LogUploader logWriter =
            new com.galsario.remote.utils.log.LogUploadManager(handlerThread.getLooper(), this);

        /**
         * Synchronized on this handler object, separately from CloudService's lock, so uploads
         * from uploadLog and from handleMessage don't overlap.
         */
        private synchronized void uploadFile(File file) {
            logWriter.upload(file, contextHolder.get(),
                UploadLogApi.UploadReason.UPLOAD_RESON_BACKEND, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            final String path = (String) msg.obj;
            if (!TextUtils.isEmpty(path)) {
                uploadFile(new File(path));
            }
            return false;
        }
    };

    enum CommandStatus {
        IDLE,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED,
    }

    /**
     * Logs only on an actual change, so repeated calls with the same status stay quiet.
     */
    private void setStatus(CommandStatus status) {
        if (this.status != status) {
            this.status = status;
            LOG.trace("--> command status:{}", status);
        }
    }


    /**
     * braravikManager is the command center singleton. Nothing starts here; the thread is created
     * only in start.
     */
    public CloudService(CommandHandler handler, BraravikProvider provider) {
        commandHandler = handler;
        contextHolder = provider;
        braravikManager = BraravikCommandCenter.getInstance();
    }

    @Override
    public void stopSessionTask() {
        if(sessionTask != null)
            sessionTask.cancel();
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onStopping() {
        LOG.trace("");
    }

    @Override
    public void onStarted() {
        LOG.trace("");
    }

    @Override
    public synchronized void uploadLog(File file) {
        LOG.trace("");

        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }

        if (logUploader == null) {
            logUploader = new LogUploadHandler();
        }
        logUploader.uploadFile(file);
    }

    @Override
    public void setSessionListener(VersionInfo listener) {
        sessionListener = listener;
    }

    @Override
    public void setNotificationListener(MessageStore listener) {
        notificationListener = listener;
    }

    @Override
    public void setMessageListener(MessageCallback listener) {
        messageListener = listener;
    }

    @Override
    public void getNotification(int type) {
        if(sessionTask == null) {
            sessionTask = new DelayedTaskController(handlerThread.getLooper());
            sessionTask.setListener(notificationCallback);
        }

        sessionTask.start(type, contextHolder, sessionListener);
    }

    @Override
    public synchronized FutureTask<Resource<DevicePolicy>> requestPolicy(long uid) {
        LOG.trace("");

        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return null;
        }

        policyManager.setHandler(handler);
        return policyManager.scheduleFetch(uid, contextHolder, sessionListener);
    }

    @Override
    public void releasePolicy() {
        LOG.trace("");
        policyManager.release();
    }

    @Override
    public void onRelayStarted() {
        LOG.trace("");
    }

    @Override
    public void requestRelayInfo(long sessionId, RelayInfo info, RelayCallback callback) {
        LOG.trace("");

        RelayInfoTask.RelayInfoBuilder builder = new RelayInfoTask.RelayInfoBuilder()
            .withRelayServerIp(info.ip_addr)
            .withRelayServerPort(info.port)
            .withCategory(info.getCategoryName())
            .withRelaySrcKey(info.relay_key_src)
            .withGen(2);

        final RequestTask relayTask = new RelayInfoTask(contextHolder.get(), builder);
        relayTask.setListener((task, id, result) -> {
            // Only id 2 reaches the result path. It succeeds when both the relay info and its
            // relay object are present, reporting a RelayInfo rebuilt from info.toBuilder() with
            // fqdn, ip, port and source key replaced. Any missing piece falls through to
            // onRelayResult(false, null).
            if (id == 2) {
                BraravikRelayInfoJson jo = ((RelayInfoTask) task).getRelayInfo();
                if (jo != null) {
                    BraravikRelayInfoJson.BraravikRelayJson relay = jo.getRelayInfo();
                    if (relay != null) {
                        String fqdn = relay.getFqdn();
                        String ipAddr = relay.getIpAddr();
                        int port = relay.getPort();
                        String key = relay.getRelayKeySrc();

                        if (callback != null) {
                            callback.onRelayResult(true, info.toBuilder()
                                .withFqdn(fqdn).withIpAddr(ipAddr).withPort(port).withRelayKeySrc(key).build());
                            return;
                        }
                    }
                }

                if (callback != null) {
                    callback.onRelayResult(false, null);
                }
                return;
            }

            // Any other id is a failure. The task's state message, or "" if there is no state, and
            // the task's code go to braravikManager.setStatus.
            final String session = task.getState() == null ? "" : task.getState().getMessage();
            braravikManager.setStatus(id, session);
            if (callback != null) {
                callback.onRelayResult(false, null);
            }
        });
        relayTask.start();
    }

    @Override
    public synchronized void start() {
        LOG.trace("");

        if ((CommandStatus.STARTING == status) || (CommandStatus.STARTED == status)) {
            LOG.info("CloudService thread is already started");
            return;
        }

        setStatus(CommandStatus.STARTING);

        handlerThread = new HandlerThread("CloudService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        setStatus(CommandStatus.STARTED);
        // Registered only after handler exists, because BraravikReadyListener posts to it.
        braravikManager.addCommandListListener(braravikCallback);
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");

        if ((CommandStatus.IDLE == status) || (CommandStatus.STOPPING == status) || (CommandStatus.STOPPED == status)) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }

        setStatus(CommandStatus.STOPPING);

        releasePolicy();
        onStopping();
        stopSessionTask();
        sessionTask = null;
        logUploader = null;

        // Pending posts from BraravikReadyListener are discarded here. Unregistering right after
        // stops new ones from arriving before the looper quits.
        handler.removeCallbacksAndMessages(null);
        braravikManager.removeCommandListListener(braravikCallback);

        handlerThread.getLooper().quit();

        // join waits for the thread's loop to finish. If the wait is interrupted, the interrupt
        // flag is restored and the status still moves to STOPPED.
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            LOG.error("Stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        setStatus(CommandStatus.STOPPED);
    }

    @VisibleForTesting
    public CommandStatus getStatus() {
        return status;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }
}
