package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

// The network receiver: connectivity broadcasts and the network's DNS servers reach its one listener
// until it is unregistered; a DNS list with the same servers is not reported again.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkChangeReceiverTest {
    private final List<String> events = new ArrayList<>();

    private final NetworkChangeReceiver.ConnectivityListener listener = new NetworkChangeReceiver.ConnectivityListener() {
        @Override
        public void onDisconnected(Context ctx) {
            events.add("disconnected");
        }

        @Override
        public void onConnectivityChanged(Context ctx, NetworkInfo i) {
            events.add("connected");
        }

        @Override
        public void onDnsChanged(InetAddress[] servers) {
            events.add("dns " + Arrays.toString(servers));
        }
    };

    private static LinkProperties dns(String... servers) throws Exception {
        LinkProperties link = new LinkProperties();
        for (String server : servers) {
            link.addDnsServer(InetAddress.getByName(server));
        }
        return link;
    }

    private static void wifi(ShadowConnectivityManager shadow, NetworkInfo.State state) {
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static void broadcast(Context app, ShadowConnectivityManager shadow, NetworkInfo.State state) {
        wifi(shadow, state);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityAndDnsChangesReachTheListenerUntilUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(manager);
        wifi(shadow, NetworkInfo.State.CONNECTED);
        Network network = manager.getActiveNetwork();
        shadow.setLinkProperties(network, dns("127.0.0.53", "127.0.0.54"));

        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        receiver.register(app, new Handler(Looper.getMainLooper()), listener);
        assertEquals(List.of("dns [/127.0.0.53, /127.0.0.54]"), events);

        broadcast(app, shadow, NetworkInfo.State.DISCONNECTED);
        assertEquals("disconnected", events.get(1));

        // the same servers in another order are no change
        shadow.setLinkProperties(network, dns("127.0.0.54", "127.0.0.53"));
        broadcast(app, shadow, NetworkInfo.State.CONNECTED);
        assertEquals(List.of("dns [/127.0.0.53, /127.0.0.54]", "disconnected", "connected"), events);

        shadow.setLinkProperties(network, dns("127.0.0.55"));
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            callback.onLinkPropertiesChanged(network, manager.getLinkProperties(network));
        }
        assertEquals("dns [/127.0.0.55]", events.get(3));

        receiver.unregister(app);
        broadcast(app, shadow, NetworkInfo.State.DISCONNECTED);
        assertEquals(4, events.size());
        assertTrue(shadow.getNetworkCallbacks().isEmpty());
    }
}
