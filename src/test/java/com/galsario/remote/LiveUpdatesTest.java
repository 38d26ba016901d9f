package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ServiceListener;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.galsario.remote.websocket.message.UpdateMessage;

import common.CommonResources;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebSocketStandIn;

/**
 * The service desk's live updates through the app's ClientService (as ServiceDeskManager uses it):
 * the socket opens at the gateway the signed-in account's policy names, the subscription reaches
 * the service, and a channel update it pushes comes to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class LiveUpdatesTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    private WebSocketStandIn live;

    @Before
    public void setUp() throws Exception {
        live = new WebSocketStandIn("ann@example.org").start();
        ann.web.webSocketGateway = live.url();
    }

    @After
    public void tearDown() {
        if (ann.service != null) {
            ann.service.get().sendWSMessage((ServiceListener) null);
        }
        live.close();
    }

    /** Signed in through the form, the main screen shown, the service desk's socket open and subscribed. */
    private Activity openSocket(BlockingQueue<UpdateMessage> updates) throws Exception {
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        ClientService client = ann.service.get();
        client.sendWSMessage(new ServiceListener() {
            @Override
            public void onStatusChanged(int state) {
                states.add(state);
            }

            @Override
            public void onMessage(UpdateMessage message) {
                updates.add(message);
            }
        });
        WebScreens.await(() -> states.contains(4));
        client.sendWSMessage(ServiceDeskManager.SUBSCRIBE_ADD_MESSAGE);
        WebScreens.await(() -> live.subscribers("service_desk") > 0);
        return main;
    }

    @Test
    public void serviceDeskUpdatesReachTheListener() throws Exception {
        BlockingQueue<UpdateMessage> updates = new LinkedBlockingQueue<>();
        openSocket(updates);
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_id", 7);
        live.publish("service_desk", "update_channel", channel);
        WebScreens.await(() -> !updates.isEmpty());
        UpdateMessage update = updates.poll();
        assertNotNull(update);
        assertEquals(UpdateMessage.UPDATE_CHANNEL, update.type);
        assertEquals(7, update.payload.getAsJsonObject().get("channel_id").getAsInt());
    }

    @Test
    public void aSignOutPushedByTheServiceAsksToSignInAgain() throws Exception {
        Activity main = openSocket(new LinkedBlockingQueue<>());
        live.publish("service_desk", "force_logoff", new JsonPrimitive(true));
        Intent[] next = new Intent[1];
        WebScreens.await(() -> (next[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && ExitActivity.class.getName().equals(next[0].getComponent().getClassName()));
        Activity exit = StartRunner.launch(next[0]);
        StartRunner.click(exit, exit.getString(CommonResources.CommonStrings.confirmLabel));
        StartRunner.idle();
        assertNull(((RemoteApp) main.getApplication()).getAccount());
    }
}
