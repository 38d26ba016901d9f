package com.galsario.remote.wol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Wake-on-LAN goes through the engine (the stand-in iris-jni), which sends the magic packet to the
 * address and port it is given; here a socket on loopback receives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeOnLanHelperJniTest {

    @Test
    public void wakeOnLanSendsTheMagicPacketOfTheMac() throws Exception {
        byte[] mac = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e};
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(5000);

            WakeOnLanHelperJni.getInstance().wakeOnLan("127.0.0.1", mac, socket.getLocalPort());

            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            socket.receive(packet);
            assertEquals(102, packet.getLength());
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            byte[] sync = new byte[6];
            Arrays.fill(sync, (byte) 0xFF);
            assertArrayEquals(sync, Arrays.copyOfRange(data, 0, 6));
            for (int i = 0; i < 16; i++) {
                assertArrayEquals(mac, Arrays.copyOfRange(data, 6 + i * 6, 12 + i * 6));
            }
        }
    }
}
