package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.session.builder.SessionBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * JNILib2 against the engine (the stand-in iris-jni) and a computer listening on loopback: the
 * builder status of a connect, the session status of a start and a stop, chat coming back and a
 * remote action answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JNILib2Test {
    private final List<String> events = new ArrayList<>();
    private LoopbackComputer computer;
    private JNILib2 jni;

    private final NoOpSessionCallback listener = new NoOpSessionCallback() {
        @Override
        public void onBuilderStatus(long sessionId, int status, SessionBuilder.BuilderError2 error,
                                    ServerInfoBean serverInfo, @Nullable ConnBenchmark benchmark) {
            events.add("builder " + status + " " + error + " ack " + serverInfo.ack);
        }

        @Override
        public void onSessionStarted(long sessionId) {
            events.add("started " + sessionId);
        }

        @Override
        public void onSessionStopped(long sessionId) {
            events.add("stopped " + sessionId);
        }

        @Override
        public void onSessionDataCommand(long sessionId, byte[] src) {
            events.add("command " + new String(src, StandardCharsets.UTF_8));
        }
    };

    @Before
    public void setUp() throws Exception {
        computer = new LoopbackComputer();
        System.setProperty("standin.streamer.password", "secret");
        jni = new JNILib2(Looper.getMainLooper(), listener, RuntimeEnvironment.getApplication(),
                (sessionId, status) -> events.add("mic " + status));
        jni.initialize();
    }

    @After
    public void tearDown() throws Exception {
        jni.deinitialize();
        computer.close();
        System.clearProperty("standin.streamer.password");
    }

    /** The computer's password as the app hands it on: its SHA-1 (none when empty). */
    private ServerBean server(String password) throws Exception {
        return new ServerBean().setIp("127.0.0.1").setPort(computer.socket.getLocalPort())
                .setSecurityCode(password.isEmpty() ? null : HashUtils.sha1(password.getBytes(StandardCharsets.UTF_8)));
    }

    private long connect(long id, ServerBean server) {
        return jni.connectToServer(server, new SessionConnectOption.SessionConnectOptionBuilder().build(), id,
                new ClientInfoBean.ClientInfoBuilder().withAppVersion("1.0").withSpid("spid").withUdid("udid")
                        .withBundleId("bundle").withDisplayName("phone").withDeviceName("device").build());
    }

    @Test
    public void connectStartChatAndStop() throws Exception {
        List<String> chat = new ArrayList<>();
        jni.setChatListener((id, text) -> chat.add(text));

        assertEquals(7L, connect(7L, server("secret")));
        jni.startSession(7L);
        // the computer's answer to the start comes a round trip later, from the engine's thread
        for (int i = 0; i < 100 && !events.contains("started 7"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        jni.sendChatMessage(7L, "hello");
        assertEquals("chat hello", computer.next("chat "));
        // the computer's user answers
        LoopbackComputer.answer(computer.connections.get("chat"), 'H', "hi there");
        for (int i = 0; i < 100 && chat.isEmpty(); i++) {
            Thread.sleep(20);
        }
        jni.sendCommandData(7L, "{\"command\":\"reboot\",\"type\":1}");
        // the computer answers it
        for (int i = 0; i < 100 && !events.contains("command {\"command\":\"reboot\",\"code\":0}"); i++) {
            Thread.sleep(20);
        }
        jni.stopSession(7L, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("builder 6 BUILDER_ERROR_NONE ack 0", events.get(0));
        assertTrue(events.contains("started 7"));
        assertTrue(events.contains("stopped 7"));
        assertEquals(List.of("hi there"), chat);
        assertTrue(events.contains("command {\"command\":\"reboot\",\"code\":0}"));
    }

    @Test
    public void aComputerThatDoesNotAnswerIsUnreachable() throws Exception {
        ServerBean server = server("secret");
        computer.close();

        connect(10L, server);

        assertEquals("builder 9 BUILDER_ERROR_NONE ack -1", events.get(0));
    }
}
