package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.capability.StreamQuality;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.session.ResourceConstants;
import com.galsario.remote.session.SessionBuilderViewModel;
import com.galsario.remote.session.builder.SessionDesktop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.TimeUnit;

import standin.web.WebServicesStandIn;

/**
 * The session screen once the computer is connected (the main screen's connect, the engine
 * stand-in, a computer on loopback): the connect screen hands the session to the screen's
 * session model, and the session toolbar's actions reach the computer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    private LoopbackComputer computer;
    private FragmentActivity screen;

    @After
    public void tearDown() throws Exception {
        if (computer != null) computer.close();
    }

    /** The main screen connects to the computer; returns the session the screen's session model holds. */
    private SessionDesktop connect() throws Exception {
        StartRunner.launcherIntent();
        computer = new LoopbackComputer();
        WebServicesStandIn.Computer office = ann.web.addComputer("ann@example.org", "office");
        office.wolPort = computer.socket.getLocalPort();
        ann.signIn();
        MainActivity main = (MainActivity) StartRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.connectItem(new ServerItem2(new ServerInfo().setName("office").setUuid(office.uuid)), main.buildBuilderOption(0, false));
        screen = (FragmentActivity) StartRunner.launch(shadowOf(main).getNextStartedActivity());
        for (int i = 0; i < 200 && screen.getSupportFragmentManager().findFragmentByTag("SessionFragment") == null; i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("SessionFragment"));
        StartRunner.idle();
        return new ViewModelProvider(screen).get(SessionBuilderViewModel.class).getSessionBuilderLiveData().getValue();
    }

    @Test
    public void theConnectedSessionReachesTheScreensSessionModel() throws Exception {
        SessionDesktop session = connect();
        assertNotNull(session);
        assertSame(ann.service.get().getSession(session.sessionId), session);
    }

    /** The next line the computer receives that starts with prefix; others are skipped. */
    private String next(String prefix) throws InterruptedException {
        String line = computer.received.poll(5, TimeUnit.SECONDS);
        while (line != null && !line.startsWith(prefix)) line = computer.received.poll(5, TimeUnit.SECONDS);
        return line;
    }

    @Test
    public void aFrameRateFromTheToolbarsDisplayPanelReachesTheComputer() throws Exception {
        SessionDesktop session = connect();
        // the session asks for its frame rate at start; the rows stay disabled until the computer answers with its settings
        assertEquals("cmd 0 2 30 30", next("cmd 0 2 "));
        for (int i = 0; i < 250 && session.getSessionRequests().fpsState.getValue().state == ResourceConstants.LoadState.LOADING; i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
        // the display panel -> its frame-rate row -> medium
        screen.findViewById(R.id.action_ten).performClick();
        screen.getWindow().getDecorView().findViewById(R.id.option_third_panel).performClick();
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(R.string.fps_medium)));
        StartRunner.idle();
        assertEquals("cmd 0 2 15 15", next("cmd 0 2 "));
    }

    @Test
    public void aVideoQualityThePlanLacksIsRefusedOnTheSessionScreen() throws Exception {
        connect();
        // the display panel -> its quality row -> high speed
        screen.findViewById(R.id.action_ten).performClick();
        screen.getWindow().getDecorView().findViewById(R.id.option_second_panel).performClick();
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(StreamQuality.HighSpeed.titleResId)));
        // the signed-in account is a personal one, whose plan has no video quality: the screen says so
        View refusal = null;
        for (int i = 0; i < 250 && refusal == null; i++) {
            Thread.sleep(20);
            StartRunner.idle();
            for (View root : StartRunner.roots(screen)) {
                if (refusal == null) refusal = StartRunner.withText(root, screen.getString(R.string.msg_option_unsupported));
            }
        }
        assertNotNull(refusal);
    }

    @Test
    public void aMonitorPickedInTheToolbarsDisplayPanelIsAskedOfTheComputer() throws Exception {
        connect();
        next("cmd 0 2 ");
        // the computer pushes its monitors (push type 5), the main one shown
        LoopbackComputer.push(computer.commands, 5, "{\"displays\":[{\"name\":\"Main screen\",\"id\":1,\"active\":1,\"main\":1},"
                + "{\"name\":\"Second screen\",\"id\":2,\"active\":0,\"main\":0}]}");
        screen.findViewById(R.id.action_ten).performClick();
        View second = null;
        for (int i = 0; i < 250 && second == null; i++) {
            Thread.sleep(20);
            StartRunner.idle();
            second = StartRunner.withText(screen.getWindow().getDecorView(), "Second screen");
        }
        second.performClick();
        StartRunner.idle();
        assertEquals("cmd 0 23 5 2", next("cmd 0 23 "));
    }

    @Test
    public void ctrlAltDelFromTheToolbarReachesTheComputer() throws Exception {
        connect();
        // the remote-actions panel of the toolbar the session screen shows -> Ctrl+Alt+Del
        screen.findViewById(R.id.badge_frame).performClick();
        screen.getWindow().getDecorView().findViewById(R.id.detail_label1).performClick();
        // the special key 1 (Ctrl+Alt+Del), as the keyboard's Ctrl+Alt+Del key sends it
        assertEquals("key 66 0 -1 1", next("key"));
    }
}
