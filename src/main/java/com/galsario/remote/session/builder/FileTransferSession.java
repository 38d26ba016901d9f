/*
 * A Session subtype for remote file transfer, built from a FileTransferSessionBuilder that carries
 * a FileClient.Client and a TransferListener. The constructor wires the client into one
 * RemoteFileModel and one FileTransferClient, which are shared by the two view models. It also
 * registers the FileTransferClient as the client's sink. Two receivers drain the inherited data
 * and command event queues; stop() cancels them and resume() replaces any that are cancelled, so a
 * stop/resume cycle ends with running receivers. The session is its own SessionInfoProvider, and
 * it builds the session report request sent through a BraravikClient.
 */
package com.galsario.remote.session.builder;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferClient;
import com.galsario.remote.session.filemanger.mvvm.model.RemoteFileModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.sessionevent.SessionEvent;
import com.galsario.remote.session.sessionevent.SessionEventManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSession extends Session implements TaskFactory, SessionInfoProvider {
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Field initializers run after super(builder) returns, so the inherited dataEventQueue and
     * commandEventQueue already exist when these receivers are created.
     */
    public DataMessageReceiver dataReceiver = new DataMessageReceiver(this.dataEventQueue);
    public CmdMessageReceiver cmdReceiver = new CmdMessageReceiver(this.commandEventQueue);

    public static class FileTransferSessionBuilder extends SessionBuilder {
        private FileClient.Client client;
        private TransferListener transferListener;

        @Override
        public Session build() {
            return new FileTransferSession(this);
        }

        public FileTransferSessionBuilder setClient(FileClient.Client client) {
            this.client = client;
            return this;
        }

        public FileTransferSessionBuilder setTransferListener(TransferListener transferListener) {
            this.transferListener = transferListener;
            return this;
        }

    }

    /**
     * The session itself implements SessionInfoProvider, so it hands out itself rather than a
     * separate object.
     */
    @Override
    public SessionInfoProvider getTask() {
        return this;
    }

    @Override
    public void resume() {
        super.resume();

        // A cancelled receiver is replaced by a new one on the same queue. A receiver that is
        // still running is kept, so resume() without a prior stop() does not add a second
        // consumer.
        if (this.dataReceiver.isCancelled()) {
            this.dataReceiver = new DataMessageReceiver(this.dataEventQueue);
        }

        if (this.cmdReceiver.isCancelled()) {
            this.cmdReceiver = new CmdMessageReceiver(this.commandEventQueue);
        }

    }


    private final FileClient.Client client;
    private final TransferStatusViewModel browserViewModel;
    private final TransferTaskViewModel transferViewModel;

    @Override
    public TransferStatusViewModel getViewModel() {
        return browserViewModel;
    }

    @Override
    public TransferTaskViewModel getFileViewModel() {
        return transferViewModel;
    }

    @Override
    public void start() {
        log.trace("");
        super.start();
    }

    @Override
    public void stop() {
        log.trace("");
        super.stop();

        // The handlers are cleared before the blocking wait, so they are already detached while
        // the receiver winds down.
        this.dataReceiver.clearHandlers();
        try {
            this.dataReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session data receiver stop exception:\n", e);
            // The interrupt flag is restored for the caller, and stop() carries on shutting down
            // the command receiver and the rest.
            Thread.currentThread().interrupt();
        }

        this.cmdReceiver.clearHandlers();
        try {
            this.cmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        // The STOP event with code 3 is recorded for this device only after both receivers have
        // been waited on; the queued transfer tasks are cleared last.
        SessionEventManager.getInstance().recordSessionConnect(this.deviceId, 3, SessionEvent.EventState.STOP);
        this.transferViewModel.clearTasks();
    }

    @Override
    public ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    @Override
    public RequestTask createTask(BraravikClient braravikClient) {
        // The connect option comes from the server info's connection type together with the
        // server. The category is 15 when the session options allow it and 13 otherwise.
        int connectType = Session.resolveSessionCode(serverInfo.sessionConnType(), server);
        int sessionType = sessionOptions.isAllowed() ? 15 : 13;

        // The session id is the options' timestamp as a decimal string, for example 12345 becomes
        // "12345". Progress is reported as "2" with result SUCCESS.
        return new ApiRequestTask(braravikClient, new SessionRequest.SessionRequestBuilder(braravikClient)
                .setSessionId(String.valueOf(sessionOptions.getTimestamp()))
                .setSrcDevUuid(braravikClient.getDeviceUuid())
                .setSrsDevUuid(server.getUuid())
                .setProgress(String.valueOf(2))
                .setResult(SessionRequest.ResultState.SUCCESS)
                .setCategory(String.valueOf(sessionType))
                .setOption(String.valueOf(connectType))
                .build());
    }

    public FileClient.FileCommands getClient() {
        return this.client;
    }

    /**
     * builder.server and builder.serverInfo are dereferenced here and must be non-null, while the
     * client may be null. The same RemoteFileModel backs both the browser view model and the
     * FileTransferClient, so both see one remote state. With a null client, no sink is registered.
     */
    private FileTransferSession(FileTransferSessionBuilder builder) {
        super(builder);
        this.client = builder.client;

        RemoteFileModel remoteFileModel = new RemoteFileModel(this.client, builder.server.getUuid(), builder.serverInfo.getPlatformCode(), null);

        this.browserViewModel = new TransferStatusViewModel(remoteFileModel);

        FileTransferClient fileClient = new FileTransferClient(remoteFileModel, this.client, builder.server.getUuid(), builder.serverInfo.getPlatformCode(), null);

        transferViewModel = new TransferTaskViewModel(builder.sessionId, fileClient);
        transferViewModel.setSummaryReporter(builder.transferListener);

        if (this.client != null) {
            this.client.setSink(fileClient);
        }
    }

}
