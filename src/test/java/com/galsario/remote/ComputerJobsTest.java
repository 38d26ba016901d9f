package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.ClientService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * The jobs a signed-in user starts on a computer from the main screen (MainActivity.connectItem,
 * by the option's quality), against the stand-in engine and a computer listening on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ComputerJobsTest {
    private WebServicesStandIn web;
    private WebServicesStandIn.Computer office;
    private ServerSocket computer;
    private ServiceController<ClientService> service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StartRunner.launcherIntent();
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        computer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        office = web.addComputer("ann@example.org", "Office PC");
        // the service token's network interface of the computer: the loopback listener
        office.wolPort = computer.getLocalPort();
        StartRunner.signedIn(web, "ann@example.org", "secret");
        service = StartRunner.clientService();
        main = (MainActivity) StartRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        computer.close();
        web.close();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        StartRunner.idle();
    }

    private static String screen(Activity activity) {
        return String.join("\n", StartRunner.describe(activity.getWindow().getDecorView()));
    }

    /** Connects to the computer with a session of the given type, as the main screen does. */
    private Activity open(int sessionType) throws Exception {
        ServerInfo info = new ServerInfo().setName(office.name).setUuid(office.uuid);
        main.connectItem(new ServerItem2(info), main.buildBuilderOption(sessionType, false));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the main screen starts the job's screen", started);
        return StartRunner.launch(started);
    }

    @Test
    public void chatSendsALineAndShowsTheComputersAnswer() throws Exception {
        Activity chat = open(2);
        assertTrue(chat instanceof ChatActivity);
        waitFor(() -> screen(chat).contains("Chat connected"));
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("hello there");
        chat.findViewById(R.id.chat_send).performClick();
        // the stand-in's computer answers a chat line with the same text
        waitFor(() -> screen(chat).split("hello there", -1).length > 2);
        assertEquals("", input.getText().toString());
        assertEquals(screen(chat), 3, screen(chat).split("hello there", -1).length);
    }
}
