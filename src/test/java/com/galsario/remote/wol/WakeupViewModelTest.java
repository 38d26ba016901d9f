package com.galsario.remote.wol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.SignedIn;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebServicesStandIn;

// Wake on LAN of a cloud computer: its LAN interface comes from the web API, the packet goes out
// through the engine (WakeOnLanHelperJni) to that address, here a socket on loopback.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeupViewModelTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Test
    public void wakesTheComputerOverItsLanInterface() throws Exception {
        BraravikClient client = ann.client();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(10000);
            WebServicesStandIn.Computer pc = ann.web.addComputer("ann@example.org", "office");
            pc.mac = "00:1a:2b:3c:4d:5e";
            pc.wolPort = socket.getLocalPort();

            WakeupViewModel model = new WakeupViewModelFactory(() -> client, WakeOnLanHelperJni.getInstance())
                    .create(WakeupViewModel.class).setConfig(true, false);
            Resource<Integer> result = SignedIn.settle(model.wakeup(new ServerInfo().setGroupName(pc.uuid)));

            assertEquals(Resource.Status.SUCCESS, result.status);
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            socket.receive(packet);
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            assertArrayEquals(new byte[]{0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e}, Arrays.copyOfRange(data, 6, 12));
        }
    }
}
