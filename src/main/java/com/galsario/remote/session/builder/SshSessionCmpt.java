/*
 * Joins a remote terminal session to an SSH client. Input bytes from onData3 are sent to the
 * client as SSH input, and a new terminal size from onResize is forwarded only when it differs
 * from the last one. SSH output that reaches the sink set in the constructor is wrapped as
 * DataEvents on sshQueue, which sessionSshReceiver reads. Three receivers share one lifecycle:
 * they are created in the constructor, cleared and cancelled in stop, and replaced in resume if
 * they were cancelled. Host and user from onSessionInfo go into the report that createTask builds,
 * and a single TerminalEmulator is reused by every createEmulator call.
 */
package com.galsario.remote.session.builder;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.remote.session.receiver.MessageReceiver;
import com.galsario.remote.ssh.NoOpSshClient;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.BufferUtils;
import com.galsario.terminal.emulator.EmulatorListener;
import com.galsario.terminal.emulator.TerminalEmulator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshSessionCmpt extends Session implements TerminalListener, TaskFactory {

    private final Logger logger = LoggerFactory.getLogger("ST-Cmpt2");

    private String host;
    private String user;
    private String password;
    private TerminalEmulator emulator;
    /**
     * The queue is created without a capacity argument, so its limit is Integer.MAX_VALUE and put
     * in the sink callback waits only when that limit is reached.
     */
    public final LinkedBlockingQueue<SshEvent> sshQueue = new LinkedBlockingQueue();
    /**
     * -1 marks that no size has been seen yet, so the first onResize is forwarded unless it is
     * called with -1 and -1.
     */
    private int ptyColumns = -1;
    private int ptyRows = -1;

    public MessageReceiver<SshEvent> sessionSshReceiver;
    public DataMessageReceiver sessionDataReceiver;
    public CmdMessageReceiver sessionCmdReceiver;

    public final SshClient sshClient;

    public SshSessionCmpt(SshSessionBuilder builder) {
        super(builder);
        logger.trace("");

        sessionDataReceiver = new DataMessageReceiver(dataEventQueue);
        sessionCmdReceiver = new CmdMessageReceiver(commandEventQueue);
        sessionSshReceiver = new MessageReceiver<SshEvent>(sshQueue, "SshMessageReceiver");
        // setSshClient must have been called on the builder, because setSink is called on this
        // client right away.
        this.sshClient = builder.sshClient;
        sshClient.setSink(new NoOpSshClient() {

            @Override
            public void onData(ByteBuffer data, int len, int code) {
                final ByteBuffer copy = BufferUtils.copy(data);
                final SshEvent.DataEvent event = new SshEvent.DataEvent(copy, len, code);
                try {
                    // If put is interrupted, this event is dropped and logged, and the thread's
                    // interrupt status is restored.
                    sshQueue.put(event);
                } catch (InterruptedException e) {
                    logger.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
        // Receivers cancelled by a previous stop() cannot be restarted, so they are recreated
        if (sessionDataReceiver.isCancelled()) {
            sessionDataReceiver = new DataMessageReceiver(dataEventQueue);
        }
        if (sessionCmdReceiver.isCancelled()) {
            sessionCmdReceiver = new CmdMessageReceiver(commandEventQueue);
        }
        if (sessionSshReceiver.isCancelled()) {
            sessionSshReceiver = new MessageReceiver<SshEvent>(sshQueue, "SshMessageReceiver");
        }
    }

    @Override
    public void onSessionInfo(String host, String user, String password) {
        // createTask reads host and user when it builds the session report.
        this.host = host;
        this.user = user;
        this.password = password;
    }

    @Override
    public void onResize(long deviceId, int cols, int rows) {
        // Repeated reports of the same size are skipped: 80x24 followed by 80x24 resizes once,
        // while 80x24 followed by 100x24 resizes twice.
        if (ptyColumns == cols && ptyRows == rows) {
            return;
        }
        ptyColumns = cols;
        ptyRows = rows;
        logger.trace("Pty size changed: id:{}, cloumns:{}, rows:{}", deviceId, cols, rows);
        sshClient.doResizeTerminal(cols, rows);
    }

    @Override
    public void start() {
        logger.trace("");
        super.start();
    }

    @Override
    public void stop() {
        logger.trace("");
        super.stop();
        // Events still waiting in sshQueue are dropped, so after a resume the new SSH receiver
        // starts on an empty queue.
        sshQueue.clear();
        // Each receiver has its handlers cleared and is then cancelled, in the order data,
        // command, SSH; an interrupted wait is logged, the interrupt status is restored, and the
        // next receiver is handled anyway.
        sessionDataReceiver.clearHandlers();
        try {
            sessionDataReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            logger.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        sessionCmdReceiver.clearHandlers();
        try {
            sessionCmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            logger.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
        sessionSshReceiver.clearHandlers();
        try {
            sessionSshReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            logger.error("Session ssh receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public TerminalEmulator createEmulator(Integer sessionId, EmulatorListener listener) {
        // The first call creates the emulator with sessionId; later calls keep that emulator and
        // replace only its listener, so any later sessionId is ignored.
        if (emulator == null) {
            emulator = new TerminalEmulator(sessionId, listener);
        }
        else {
            emulator.setListener(listener);
        }
        return emulator;
    }

    @Override
    public void onData3(long deviceId, byte[] data, int start, int len) {
        // A direct buffer of exactly len bytes takes data[start] through data[start+len-1], e.g.
        // start 4, len 3 copies bytes 4 to 6; put throws if that range runs past the array, and
        // flip sets position 0 and limit len so the client reads from the start.
        ByteBuffer buffer = ByteBuffer.allocateDirect(len);
        buffer.put(data, start, len);
        ((Buffer) buffer).flip();
        sshClient.doSendInput(buffer, len);
    }

    @Override
    public RequestTask createTask(BraravikClient mBraravikClient) {
        // The session id is the options timestamp as a string, as the other sessions' reports send it.
        final String reportId = String.valueOf(sessionOptions.getTimestamp());
        final String version = mBraravikClient.getDeviceUuid();
        final String connectType = String.valueOf(2);
        // Here the category is always 44, while SessionCmpt picks it from the session options.
        final String platform = String.valueOf(44);
        final String port = "1";

        // host and user stay null until onSessionInfo has been called; the report has no password.
        return new ApiRequestTask(
                mBraravikClient,
                new SessionRequest.SessionRequestBuilder(mBraravikClient)
                        .setSessionId(reportId)
                        .setSrcDevUuid(version)
                        .setSrsDevUuid(server.getUuid())
                        .setProgress(connectType)
                        .setResult(SessionRequest.ResultState.SUCCESS)
                        .setCategory(platform)
                        .setOption(port)
                        .setSrsName(host)
                        .setSrsUser(user)
                        .build()
        );
    }

    /**
     * setSshClient must be called before build, since the constructor calls setSink on the client
     * it receives.
     */
    public static class SshSessionBuilder extends SessionBuilder {
        private SshClient sshClient;

        @Override
        public Session build() {
            return new SshSessionCmpt(this);
        }

        public SshSessionBuilder setSshClient(SshClient sshClient) {
            this.sshClient = sshClient;
            return this;
        }
    }

}
