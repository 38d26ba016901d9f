package com.galsario.remote.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galsario.remote.bean.ServerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/**
 * The handshake the connect chain starts with goes through the engine (the stand-in iris-jni):
 * only a computer that answers at its address is found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbeHelperJniTest {

    @Test
    public void probeFindsOnlyTheComputerThatAnswers() throws Exception {
        int deadPort;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = gone.getLocalPort();
        }
        try (ServerSocket computer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerBean up = new ServerBean().setIp("127.0.0.1").setPort(computer.getLocalPort());
            ServerBean down = new ServerBean().setIp("127.0.0.1").setPort(deadPort);

            List<ServerBean> found = new ProbeHelperJni().probe(new ServerBean[]{down, up}, 1, 1000);

            assertEquals(1, found.size());
            assertSame(up, found.get(0));
        }
    }
}
