package com.galsario.remote;

import android.os.IBinder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.SessionBuilder;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.web.WebServicesStandIn;

/**
 * A computer listening on loopback for the connections the engine stand-in opens to it: it reads the
 * lines of each, keeps the connection that sends commands (the session's), answers a frame rate
 * with its settings and a data command with its result as a computer does (an elevation it grants
 * makes its streamer run elevated), answers a session's start with the log id its service gave the session's record,
 * echoes the engine's pings after its network's delay, and records the builder statuses that the app's
 * ClientService reports to its callback.
 */
final class LoopbackComputer implements AutoCloseable {
    final ServerSocket socket;
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final List<String> statuses = new CopyOnWriteArrayList<>();
    volatile Socket commands;
    /** The connection that sent the last line of each kind (its first word: "chat", "cmpt", "shell", "ssh" ...). */
    final Map<String, Socket> connections = new ConcurrentHashMap<>();
    /** The connections the other side has closed. */
    final List<Socket> closed = new CopyOnWriteArrayList<>();
    /** The result the computer answers data commands with (0: done). */
    volatile int commandCode;
    /** Its registration with the service: it answers a session's start with the log id of the service's record of it. */
    volatile WebServicesStandIn.Computer registration;
    /** How long its network takes to echo the engine's pings (ms): a slow computer. */
    volatile int echoDelay;
    /** How many of the engine's pings it has echoed. */
    volatile int echoes;

    final SessionBuilder.SessionCallback callback = new SessionBuilder.SessionCallback() {
        @Override
        public void onSessionCreated(long builderId, int resultCode, long subId, ServerBean server, SessionConfig option) {
        }

        @Override
        public void onSessionStatus(long builderId, SessionBuilder.SessionInfo info, @NonNull SessionBuilder.SessionError error) {
            statuses.add(info.toString());
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    /** Accepts the connections; the listening socket is released once it ends. */
    private final Thread listener;

    LoopbackComputer() throws IOException {
        socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        listener = new Thread(() -> {
            try {
                while (true) {
                    Socket accepted = socket.accept();
                    Thread reader = new Thread(() -> {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(accepted.getInputStream()))) {
                            for (String line = in.readLine(); line != null; line = in.readLine()) {
                                if (line.startsWith("ping ")) {
                                    echo(accepted, Long.parseLong(line.substring(5)));
                                    continue;
                                }
                                if (line.equals("start")) {
                                    WebServicesStandIn.Computer registered = registration;
                                    if (registered != null) sessionLog(accepted, registered);
                                    continue;
                                }
                                if (line.startsWith("cmd")) commands = accepted;
                                connections.put(line.split(" ", 2)[0], accepted);
                                // a frame rate asked for ("cmd 0 2 fps fps"): the computer applies it and pushes its settings (type 7)
                                if (line.startsWith("cmd 0 2 ")) push(accepted, 7, "{\"Fps\":" + line.split(" ")[3] + "}");
                                if (line.startsWith("command ")) dataCommand(accepted, line.substring(8));
                                received.add(line);
                            }
                            closed.add(accepted);
                        } catch (Exception ignored) {
                            // the connection was closed
                        }
                    });
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (Exception ignored) {
                // the computer was switched off
            }
        });
        listener.setDaemon(true);
        listener.start();
    }

    /** The next line the computer receives that starts with prefix; others are skipped. */
    String next(String prefix) throws InterruptedException {
        String line = received.poll(5, TimeUnit.SECONDS);
        while (line != null && !line.startsWith(prefix)) line = received.poll(5, TimeUnit.SECONDS);
        return line;
    }

    /**
     * The computer carries out a data command ("command <json>"): it answers with its result ('R' packet), and once it
     * grants an elevation, reports its streamer elevated (an 'O' packet: the session's option 1, value 1).
     */
    private void dataCommand(Socket connection, String json) throws IOException {
        String command = JsonParser.parseString(json).getAsJsonObject().get("command").getAsString();
        int code = commandCode;
        answer(connection, 'R', "{\"command\":\"" + command + "\",\"code\":" + code + "}");
        if (code == 0 && command.equals("elevatePrivilege")) {
            packet(connection, 'O', 1, 0, ByteBuffer.allocate(8).putLong(1).array());
        }
    }

    /** The log id of the session's record, the last the service keeps of this computer ('L' packet). */
    private static void sessionLog(Socket connection, WebServicesStandIn.Computer registered) throws IOException {
        long logId = registered.sessionLogs.keySet().stream().max(Long::compare).orElse(0L);
        packet(connection, 'L', 0, 0, ByteBuffer.allocate(8).putLong(logId).array());
    }

    /** The echo of the engine's ping ('E' packet, its stamp as the time), once the computer's network delay has passed. */
    private void echo(Socket connection, long stamp) {
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(echoDelay);
                packet(connection, 'E', 0, stamp, new byte[0]);
                echoes++;
            } catch (Exception ignored) {
                // the connection was closed
            }
        });
        later.setDaemon(true);
        later.start();
    }

    /** Data the computer pushes on the session's connection ('P' packet: the push type, its JSON). */
    static void push(Socket connection, int type, String json) throws IOException {
        packet(connection, 'P', type, 0, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The computer's screen sent on the session's connection ('V' packet: flags 1, a key frame's access unit, its time). */
    static void keyFrame(Socket connection, byte[] unit, long time) throws IOException {
        packet(connection, 'V', 1, time, unit);
    }

    /** A session command the computer sends on the session's connection ('C' packet: plugin 0, its type, wparam, lparam). */
    static void command(Socket connection, int type, int wparam, int lparam) throws IOException {
        command(connection, 0, type, wparam, lparam, new byte[0]);
    }

    /** A session command the computer sends on the session's connection with its data ('C' packet: plugin, type, wparam, lparam, data). */
    static void command(Socket connection, int plugin, int type, int wparam, int lparam, byte[] data) throws IOException {
        packet(connection, 'C', 0, 0, ByteBuffer.allocate(12 + data.length).putShort((short) plugin).putShort((short) type)
                .putInt(wparam).putInt(lparam).put(data).array());
    }

    /** The computer's answer on a connection: 'H' its user's chat message, 'D' its command prompt's output, 'S' its shell's, 'R' a data command's result. */
    static void answer(Socket connection, char kind, String text) throws IOException {
        packet(connection, kind, 0, 0, text.getBytes(StandardCharsets.UTF_8));
    }

    /** One packet on the connection, whole (its kind, flags, size and time, then the payload): one writer at a time. */
    private static void packet(Socket connection, int kind, int flags, long time, byte[] payload) throws IOException {
        byte[] whole = ByteBuffer.allocate(14 + payload.length).put((byte) kind).put((byte) flags).putInt(payload.length)
                .putLong(time).put(payload).array();
        synchronized (connection) {
            connection.getOutputStream().write(whole);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
        try {
            listener.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
