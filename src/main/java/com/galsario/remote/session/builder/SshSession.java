/*
 * A Session subtype that connects an SshClient to a terminal emulator. The client's data, host
 * verification, OSC and server notify callbacks become SshEvent objects on messageQueue, which
 * sshReceiver drains. Terminal input from onData3 goes back through doSendInput, and resizes go
 * through doResizeTerminal. The data, command and SSH receivers are cancelled on stop() and
 * recreated on resume() if they are cancelled. The user and host given to onSessionInfo are
 * reported by createTask.
 */
package com.galsario.remote.session.builder;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.receiver.MessageReceiver;
import com.galsario.remote.ssh.NoOpSshClient;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshEvent.DataEvent;
import com.galsario.remote.ssh.SshEvent.HostVerifyEvent;
import com.galsario.remote.ssh.SshEvent.NotifyEvent;
import com.galsario.remote.ssh.SshEvent.OscEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.ByteBufferUtils;
import com.galsario.terminal.emulator.EmulatorListener;
import com.galsario.terminal.emulator.TerminalEmulator;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshSession extends Session implements TerminalListener, TaskFactory {
    private final Logger log = LoggerFactory.getLogger("ST-SSH");

    public static class SshSessionBuilder extends SessionBuilder {
        private SshClient client;
        private String serverName;

        @Override
        public Session build() {
            return new SshSession(this);
        }

        public SshSessionBuilder setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public SshSessionBuilder setClient(SshClient client) {
            this.client = client;
            return this;
        }
    }

    /**
     * The queue is created without a capacity, so put() does not wait for space. It throws only
     * when the calling thread is interrupted.
     */
    public final LinkedBlockingQueue<SshEvent> messageQueue = new LinkedBlockingQueue<>();
    public DataMessageReceiver dataReceiver = new DataMessageReceiver(this.dataEventQueue);
    public CmdMessageReceiver cmdReceiver = new CmdMessageReceiver(this.commandEventQueue);
    public MessageReceiver<SshEvent> sshReceiver = new MessageReceiver<>(messageQueue, "SshMessageReceiver");

    public final SshClient client;
    public final String serverName;
    private TerminalEmulator emulator;
    private String user;
    private String password;
    private String host;

    /**
     * builder.client must be non-null, because a sink is installed on it right away. The sink
     * overrides four callbacks, and each of them only enqueues an event.
     */
    public SshSession(SshSessionBuilder builder) {
        super(builder);
        this.client = builder.client;
        this.serverName = builder.accountName;
        this.client.setSink(new NoOpSshClient() {
            @Override
            public void onData(ByteBuffer buffer, int len, int code) {
                // The payload is logged as ASCII at trace level before it is copied.
                log.trace("{}", ByteBufferUtils.toAsciiString(buffer));
                // The event is handled later by the receiver, so it holds a copy and not the
                // client's buffer. DataEvent's length is the byte count.
                ByteBuffer copy = ByteBufferUtils.copy(buffer);
                DataEvent event = new DataEvent(copy, len, code);
                try {
                    messageQueue.put(event);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onHostVerify(String serverHostKey) {
                // The server host key is queued like the other callbacks, so it is handled on the
                // receiver side and not in the client's callback thread.
                HostVerifyEvent event = new HostVerifyEvent(serverHostKey);
                try {
                    messageQueue.put(event);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onOscRequest(SshServer[] servers) {
                OscEvent event = new OscEvent(servers);
                try {
                    messageQueue.put(event);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);
                    Thread.currentThread().interrupt();
                }
            }


            @Override
            public void onSshServerNotify(boolean opened, int error, String commandType) {
                log.trace("");

                NotifyEvent event = new NotifyEvent(opened, error, commandType);
                try {
                    messageQueue.put(event);
                } catch (InterruptedException e) {
                    log.error("sshQueue exception:\n", e);

                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    @Override
    public void resume() {
        // Any of the three receivers that stop() cancelled is replaced on its own queue, while
        // running ones are kept.
        super.resume();

        if (this.dataReceiver.isCancelled()) {
            this.dataReceiver = new DataMessageReceiver(this.dataEventQueue);
        }

        if (this.cmdReceiver.isCancelled()) {
            this.cmdReceiver = new CmdMessageReceiver(this.commandEventQueue);
        }

        if (this.sshReceiver.isCancelled()) {
            this.sshReceiver = new MessageReceiver<>(this.messageQueue, "SshMessageReceiver");
        }

    }

    @Override
    public void onSessionInfo(String user, String host, String password) {
        this.user = user;
        this.host = host;
        this.password = password;
    }

    @Override
    public void onResize(long handle, int newWidth, int newHeight) {
        log.trace("");
        this.client.doResizeTerminal(newWidth, newHeight);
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
        // SSH events that are still queued are discarded before the receivers are cancelled.
        this.messageQueue.clear();

        this.dataReceiver.clearHandlers();
        try {
            this.dataReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        this.cmdReceiver.clearHandlers();
        try {
            this.cmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        // The SSH receiver is shut down last, with the same clear-then-wait order and interrupt
        // handling as the other two.
        this.sshReceiver.clearHandlers();
        try {
            this.sshReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session ssh receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * There is one emulator per session. Later calls keep it, with its text and title, swap the
     * listener and set the rows it keeps (the settings' scroll-back may have changed).
     */
    @Override
    public TerminalEmulator createEmulator(Integer columns, EmulatorListener listener) {
        if (this.emulator == null) {
            this.emulator = new TerminalEmulator(columns, listener);
        } else {
            this.emulator.setListener(listener);
            this.emulator.setTranscriptRows(columns);
        }

        return this.emulator;
    }

    @Override
    public void onData3(long handle, byte[] data, final int start, final int count) {
        // Copies count bytes starting at data[start] into a new direct buffer. flip() sets the
        // position to 0 and the limit to count, so with start 3 and count 4 the client receives
        // exactly bytes 3 to 6.
        ByteBuffer buffer = ByteBuffer.allocateDirect(count);
        buffer.put(data, start, count);
        buffer.flip();
        this.client.doSendInput(buffer, count);
    }

    @Override
    public RequestTask createTask(BraravikClient braravikClient) {
        // The request reports category 44, option "1" and progress "2". The user and host come
        // from onSessionInfo and are null if it was never called. The stored password is not part
        // of the request.
        return new ApiRequestTask(braravikClient, new SessionRequest.SessionRequestBuilder(braravikClient)
                .setSessionId(String.valueOf(sessionOptions.getTimestamp()))
                .setSrcDevUuid(braravikClient.getDeviceUuid())
                .setSrsDevUuid(server.getUuid())
                .setProgress(String.valueOf(2))
                .setResult(SessionRequest.ResultState.SUCCESS)
                .setCategory(String.valueOf(44))
                .setOption("1")
                .setSrcUser(this.user)
                .setSrcName(this.host)
                .setSrsName(this.serverName)
                .build());

    }

    public String getTerminalText() {
        // Returns an empty string until createEmulator has been called once.
        return this.emulator == null ? "" : this.emulator.getText();
    }
}
