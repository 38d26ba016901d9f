package com.galsario.remote;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.galsario.remote.service.ServiceListener;
import com.galsario.remote.servicedesk.ServiceDeskManager;

import common.CommonResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebSocketStandIn;

/**
 * The service desk's live updates, which the service tab subscribes to through the app's ClientService: the socket
 * opens at the gateway the signed-in account's policy names, a channel update the service pushes shows in the tab,
 * and a sign-out it pushes asks to sign in again.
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
        ann.web.addChannel("7", "Helpdesk");
    }

    @After
    public void tearDown() {
        // the service desk's manager keeps its listeners (this test's service tab) for the whole process
        ServiceDeskManager.getInstance().stop(RuntimeEnvironment.getApplication());
        if (ann.service != null) {
            ann.service.get().sendWSMessage((ServiceListener) null);
        }
        live.close();
    }

    /** The service tab opened by the service desk's link, its live updates subscribed. */
    private Activity serviceTab() throws Exception {
        Activity main = ann.serviceTab();
        WebScreens.awaitShown(main, "Helpdesk");
        WebScreens.await(() -> live.subscribers(ServiceDeskManager.CHANNEL_SERVICE_DESK) > 0);
        return main;
    }

    @Test
    public void aChannelUpdateThatTheServicePushesShowsInTheServiceTab() throws Exception {
        Activity main = serviceTab();
        // a channel made at the service that ann may work in, announced and not asked for
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_id", ann.web.addChannel("7", "Printers"));
        channel.addProperty("kind", ServiceDeskManager.KIND_PERMISSION);
        live.publish(ServiceDeskManager.CHANNEL_SERVICE_DESK, "update_channel", channel);
        WebScreens.awaitShown(main, "Printers");
    }

    @Test
    public void aSignOutPushedByTheServiceAsksToSignInAgain() throws Exception {
        Activity main = serviceTab();
        live.publish(ServiceDeskManager.CHANNEL_SERVICE_DESK, "force_logoff", new JsonPrimitive(true));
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
