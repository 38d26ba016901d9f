package com.galsario.remote.session.builder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsario.remote.StartRunner;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientService;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import standin.web.WebServicesStandIn;

/**
 * A desktop session to a remote computer listening on loopback, as the program makes it: the
 * signed-in account's computer, connected by ClientService through the builder chain, JNILib2 and
 * the engine (the stand-in iris-jni). The computer sends its screen and sound over its connection
 * and reads the session's lines.
 */
final class ComputerSession {
    private final StartRunner.SignedInApp app;
    private final ServerSocket computer;
    SessionDesktop desktop;
    private ClientService service;
    private long id;
    private Socket connection;
    private DataInputStream received;

    ComputerSession(StartRunner.SignedInApp app) throws IOException {
        this.app = app;
        computer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        computer.setSoTimeout(20);
    }

    SessionAudioManagerImpl audio() {
        return (SessionAudioManagerImpl) desktop.sessionController;
    }

    /** Connects the account's computer through ClientService and starts its session. */
    SessionDesktop connect() throws Exception {
        if (app.service == null) app.signIn();
        WebServicesStandIn.Computer office = app.web.addComputer("ann@example.org", "office");
        office.wolPort = computer.getLocalPort();
        service = app.service.get();
        id = service.doConnectorStart(new ServerBean().setUuid(office.uuid), new SessionConfig.SessionConfigBuilder().build());
        for (int i = 0; i < 200 && service.getSession(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                connection = computer.accept();
            } catch (SocketTimeoutException e) {
                // no new connection yet
            }
        }
        desktop = (SessionDesktop) service.getSession(id);
        if (desktop == null || connection == null) throw new IOException("the computer was not connected");
        connection.setSoTimeout(10000);
        received = new DataInputStream(connection.getInputStream());
        // as the session screen starts and resumes it: its streams and sound open
        service.doSessionStart(id);
        service.doSessionResume(id);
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
        if (desktop != null) {
            audio().onStop();
            service.doSessionStop(id);
        }
        if (connection != null) connection.close();
        computer.close();
    }
}
