package com.galsario.remote.session.builder;

import android.app.Application;
import android.os.Looper;

import com.galsario.remote.JNILib2;
import com.galsario.remote.NoOpSessionCallback;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioClientSink;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.remote.audio.DefaultFocusFactory;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.video.stream.VideoSink;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * A desktop session with a remote computer listening on loopback, through JNILib2 and the
 * engine (the stand-in iris-jni). The computer sends its screen and sound over its connection.
 */
final class ComputerSession {
    private final ServerSocket computer;
    private final JNILib2 jni;
    SessionDesktop desktop;
    final ServerInfoBean serverInfo = new ServerInfoBean();
    private Socket connection;
    private DataInputStream received;

    ComputerSession() throws IOException {
        computer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("standin.streamer.password", "secret");
        jni = new JNILib2(Looper.getMainLooper(), new NoOpSessionCallback() {
            // What ClientService hands the engine for the session's screen, sound and commands.
            @Override
            public VideoSink provideVideoStream(long sessionId) {
                return desktop.getVideoStreamManager();
            }

            @Override
            public AudioSink2 provideAudioSource(long sessionId, int streamId) {
                AudioClient client = desktop.getAudioClient(streamId);
                if (client instanceof AudioClientSink) {
                    client = ((AudioClientSink) client).getClient();
                }
                return client instanceof AudioSink2 ? (AudioSink2) client : null;
            }

            @Override
            public void onSessionCommand(long sessionId, SessionCmdBean command) {
                desktop.enqueueCommand(command);
            }
        }, RuntimeEnvironment.getApplication(), (sessionId, status) -> desktop.onStatusChanged(sessionId, status));
        jni.initialize();
    }

    SessionAudioManagerImpl audio() {
        return (SessionAudioManagerImpl) desktop.sessionController;
    }

    /** Connects and builds the session as FullSessionBuilder does. */
    SessionDesktop connect() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ServerBean server = new ServerBean().setIp("127.0.0.1").setPort(computer.getLocalPort()).setPassword("secret");
        jni.connectToServer(server, new SessionConnectOption.SessionConnectOptionBuilder().build(), 6L,
                new ClientInfoBean.ClientInfoBuilder().withAppVersion("1.0").withSpid("spid").withUdid("udid")
                        .withBundleId("bundle").withDisplayName("phone").withDeviceName("device").build());
        connection = computer.accept();
        connection.setSoTimeout(10000);
        received = new DataInputStream(connection.getInputStream());
        jni.startSession(6L);
        desktop = (SessionDesktop) new SessionDesktop.SessionDesktopBuilder()
                .setAudioOptions(new DefaultFocusFactory(app))
                .setSessionContext(() -> app)
                .setSessionId(6L)
                .setServer(server)
                .setServerInfo(serverInfo)
                .setJniClient(jni)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setSelection(new BitSet())
                .setConnectOption(new SessionConnectOption.SessionConnectOptionBuilder().build())
                .setSessionCallback(new SessionInfoBuilder())
                .build();
        return desktop;
    }

    /** The computer sends one packet: 'V' its screen, 'A' its sound. */
    void send(char kind, int flags, long pts, byte[]... parts) throws IOException {
        int size = 0;
        for (byte[] part : parts) size += part.length;
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeByte(kind);
        out.writeByte(flags);
        out.writeInt(size);
        out.writeLong(pts);
        for (byte[] part : parts) out.write(part);
        out.flush();
    }

    /** The computer sends a session command (plugin 0). */
    void command(int type, int wparam, int lparam) throws IOException {
        send('C', 0, 0, new byte[]{0, 0, (byte) (type >> 8), (byte) type}, ByteBuffer.allocate(8).putInt(wparam).putInt(lparam).array());
    }

    /** The next line the computer receives from the session that starts with prefix; others are skipped. */
    String receive(String prefix) throws IOException {
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = received.read(); b != '\n'; b = received.read()) {
                if (b < 0) throw new IOException("connection closed");
                line.write(b);
            }
            String text = line.toString();
            if (text.startsWith(prefix)) return text;
            if (text.startsWith("mic ") || text.startsWith("voice ")) receiveBytes(Integer.parseInt(text.substring(text.indexOf(' ') + 1)));
        }
    }

    /** The bytes the computer receives after a "mic n" or "voice n" line. */
    byte[] receiveBytes(int n) throws IOException {
        byte[] bytes = new byte[n];
        received.readFully(bytes);
        return bytes;
    }

    void close() throws IOException {
        if (desktop != null) audio().onStop();
        jni.deinitialize();
        if (connection != null) connection.close();
        computer.close();
        System.clearProperty("standin.streamer.password");
    }
}
