package com.galsario.remote.session.builder;

import android.app.Application;
import android.os.Looper;

import com.galsario.remote.JNILib2;
import com.galsario.remote.NoOpSessionCallback;
import com.galsario.remote.audio.AudioClientSink;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.remote.audio.DefaultFocusFactory;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.video.stream.VideoSink;

import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.BitSet;

/**
 * A desktop session with a remote computer listening on loopback, through JNILib2 and the
 * engine (the stand-in iris-jni). The computer sends its screen and sound over its connection.
 */
final class ComputerSession {
    private final ServerSocket computer;
    private final JNILib2 jni;
    SessionDesktop desktop;
    private Socket connection;

    ComputerSession() throws IOException {
        computer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("standin.streamer.password", "secret");
        jni = new JNILib2(Looper.getMainLooper(), new NoOpSessionCallback() {
            // What the service hands the engine for the session's screen and sound.
            @Override
            public VideoSink provideVideoStream(long sessionId) {
                return desktop.getVideoStreamManager();
            }

            @Override
            public AudioSink2 provideAudioSource(long sessionId, int streamId) {
                return (AudioSink2) ((AudioClientSink) audio().playbackClient).getClient();
            }
        }, RuntimeEnvironment.getApplication(), (sessionId, status) -> { });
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
        jni.startSession(6L);
        desktop = (SessionDesktop) new SessionDesktop.SessionDesktopBuilder()
                .setAudioOptions(new DefaultFocusFactory(app))
                .setSessionContext(() -> app)
                .setSessionId(6L)
                .setServer(server)
                .setServerInfo(new ServerInfoBean())
                .setJniClient(jni)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setSelection(new BitSet())
                .setConnectOption(new SessionConnectOption.SessionConnectOptionBuilder().build())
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

    void close() throws IOException {
        if (desktop != null) audio().onStop();
        jni.deinitialize();
        if (connection != null) connection.close();
        computer.close();
        System.clearProperty("standin.streamer.password");
    }
}
