package com.galsario.remote.websocket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.galsario.remote.utils.retry.impl.FixedDelayRetry;
import com.galsario.remote.websocket.message.UpdateMessage;
import com.galsario.remote.websocket.message.WsJsonDelegateImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebSocketStandIn;

// The service-desk live updates: the socket connects, the subscribe message reaches the server, and
// a channel update and a forced logout that the server pushes come to the listener.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketServiceTest {
    private WebSocketStandIn server;
    private WebSocketServiceImpl service;
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new WebSocketStandIn("ann@example.org").start();
        service = new WebSocketServiceImpl(Looper.getMainLooper(), new FixedDelayRetry(100, 3),
                new WsJsonDelegateImpl.WsJsonDelegateBuilder().setUuid("device-1").setAccount("ann@example.org").build());
        service.setOption(WebSocketService.OptionKey.OPTION_ADDRESS, server.url());
        service.setOption(WebSocketService.OptionKey.OPTION_DEVICE_UUID, "device-1");
        service.setOption(WebSocketService.OptionKey.OPTION_AUTHORIZATION, "token");
        service.setOption(WebSocketService.OptionKey.OPTION_USER_AGENT, "test agent");
        service.setOption(WebSocketService.OptionKey.OPTION_READ_TIMEOUT, 5000);
        service.setOption(WebSocketService.OptionKey.OPTION_CONNECTION_TIMEOUT, 5000);
        service.register(new WebSocketService.MessageListener() {
            @Override public void onMessageUpdate(UpdateMessage update) { heard.add(update); }
            @Override public void onConnectionReset() { }
            @Override public void onTimeoutChanged(int timeout) { }
            @Override public void onInitRequested() { }
            @Override public void onSessionIdUpdated(String sessionId) { heard.add("logoff"); }
            @Override public void onRestartRequested() { }
            @Override public void onPingPong(long pingInterval) { }
        }, null);
    }

    @After
    public void tearDown() {
        service.stop();
        server.close();
    }

    @Test
    public void subscribesAndHearsTheServiceDeskUpdates() throws Exception {
        service.start();
        long end = System.currentTimeMillis() + 10000;
        while (service.getWsStatus() != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(4, service.getWsStatus());

        // ServiceDeskManager.SUBSCRIBE_ADD_MESSAGE
        service.sendMessage("{\"action\": \"subscribe\",\"add_channels\": [\"service_desk\"]}");
        while (server.subscribers("service_desk") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_id", 7);
        server.publish("service_desk", "update_channel", channel);
        UpdateMessage update = (UpdateMessage) heard.poll(5, TimeUnit.SECONDS);
        assertNotNull(update);
        assertEquals(UpdateMessage.UPDATE_CHANNEL, update.type);
        assertEquals(7, update.payload.getAsJsonObject().get("channel_id").getAsInt());

        server.publish("service_desk", "force_logoff", new com.google.gson.JsonPrimitive(true));
        assertTrue("logoff".equals(heard.poll(5, TimeUnit.SECONDS)));
    }
}
