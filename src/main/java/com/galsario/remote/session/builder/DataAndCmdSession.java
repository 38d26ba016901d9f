/*
 * A Session that pairs a data receiver and a command receiver with the session's two event queues.
 * It can also send chat text and build the server request describing the session. resume recreates
 * either receiver if it has been cancelled, and stop first runs Session's stop, then clears each
 * receiver's handlers and cancels it, waiting for it to finish. createTask fills a SessionRequest
 * from the session options, the device and server identifiers, and a code resolved from the
 * connection type.
 */
package com.galsario.remote.session.builder;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataAndCmdSession extends Session implements TextListener, TaskFactory {

    private final Logger LOG = LoggerFactory.getLogger("ST-Session");

    /**
     * Field initializers run after Session's constructor returns, so they read the queues as
     * Session left them.
     */
    public DataMessageReceiver dataReceiver = new DataMessageReceiver(this.dataEventQueue);
    public CmdMessageReceiver cmdReceiver = new CmdMessageReceiver(this.commandEventQueue);

    public static class DataAndCmdSessionBuilder extends Session.SessionBuilder {
        @Override
        public Session build() {
            return new DataAndCmdSession(this);
        }
    }

    private DataAndCmdSession(DataAndCmdSessionBuilder builder) {
        super(builder);
    }

    @Override
    public void resume() {
        super.resume();

        // stop cancels the receivers, so a resume after a stop gets fresh receivers on the same
        // queues instead of reusing cancelled ones.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataMessageReceiver(this.dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdMessageReceiver(this.commandEventQueue);
        }
    }

    @Override
    public void start() {
        LOG.trace("");
        super.start();
    }

    @Override
    public void stop() {
        LOG.trace("");
        super.stop();

        dataReceiver.clearHandlers();
        try {
            // On interrupt, the flag is restored rather than swallowed, and the method still goes
            // on to clear and cancel the command receiver.
            dataReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            LOG.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        cmdReceiver.clearHandlers();
        try {
            cmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            LOG.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onText(String text) {
        jniClient.sendChatMessage(sessionId, text);
    }

    @Override
    public RequestTask createTask(final BraravikClient braravikClient) {
        // The option code depends on both the connection type reported in serverInfo and the
        // server bean.
        final int code = resolveSessionCode(serverInfo.sessionConnType(), server);

        return new ApiRequestTask(
                braravikClient,
                new SessionRequest.SessionRequestBuilder(braravikClient)
                        .setSessionId(String.valueOf(sessionOptions.getTimestamp()))
                        .setSrcDevUuid(braravikClient.getDeviceUuid())
                        .setSrsDevUuid(server.getServerUuid())
                        .setProgress(String.valueOf(2))
                        .setResult(SessionRequest.ResultState.SUCCESS)
                        .setCategory(String.valueOf(sessionOptions.isAllowed() ? 16 : 14))
                        .setOption(String.valueOf(code))
                        .build());
    }
}
