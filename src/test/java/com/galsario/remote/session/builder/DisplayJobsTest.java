package com.galsario.remote.session.builder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.SessionStates;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;

/**
 * The session's display and sound settings, sent through the engine (the stand-in iris-jni) to
 * the remote computer: switch monitors, frame rate, video quality and sound quality, with the
 * limits of an account without a paid plan; the computer's monitors and user sessions it pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DisplayJobsTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private ComputerSession session;
    private SessionDesktop desktop;

    @Before
    public void setUp() throws Exception {
        session = new ComputerSession(app);
        desktop = session.connect();
        // The signed-in account has no team plan (as after a sign-out, whatever an earlier test signed in).
        FeatureViewModel.getInstance().reset();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void switchingMonitorsAsksTheComputerForThatMonitor() throws Exception {
        desktop.selectDisplay(2);
        assertEquals("cmd 0 23 5 2", session.receive("cmd "));

        // Both monitors side by side, the second one active.
        desktop.updateDisplayState(new int[]{1, 2}, 1, 2);
        assertEquals("displays 1 2 1 2", session.receive("displays "));
    }

    @Test
    public void theComputersMonitorsReachTheSessionWithItsMainMonitorActive() throws Exception {
        // The computer pushes its monitors (push type 5, the display list), none of them active.
        session.send('P', 5, 0, ("{\"displays\":[{\"name\":\"Left\",\"id\":1,\"active\":0,\"main\":1},"
                + "{\"name\":\"Right\",\"id\":2,\"active\":0,\"main\":0}]}").getBytes(StandardCharsets.UTF_8));
        SessionMessage.DisplayListHolder monitors = desktop.sessionEventNotifier;
        for (int i = 0; i < 250 && monitors.getActiveDisplay() == null; i++) {
            Thread.sleep(20);
        }

        assertEquals(2, monitors.getDisplays().size());
        assertEquals("Left", monitors.getActiveDisplay().name);
    }

    @Test
    public void switchingToAnotherOfTheComputersSessionsEndsWhenTheComputerReportsItActive() throws Exception {
        SessionDesktopViewModel settings = desktop.getSessionRequests();

        settings.switchSession(3);
        assertEquals("cmd 0 23 4 3", session.receive("cmd "));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionStates.SessionState.LOADING, settings.sessionSwitchState.getValue().state);

        // The computer pushes its sessions (push type 8), the third one now the checked one.
        session.send('P', 8, 0, ("{\"sessions\":[{\"name\":\"Console\",\"id\":1,\"checked\":false},"
                + "{\"name\":\"RDP\",\"id\":3,\"checked\":true}]}").getBytes(StandardCharsets.UTF_8));
        SessionStates.SessionStateHolder state = settings.sessionSwitchState.getValue();
        for (int i = 0; i < 250 && state.state == SessionStates.SessionState.LOADING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            state = settings.sessionSwitchState.getValue();
        }

        assertEquals(SessionStates.SessionState.IDLE, state.state);
        assertEquals(Integer.valueOf(3), state.info.sessionId);
    }

    @Test
    public void aFrameRateWithinThePlanGoesToTheComputerAndAHigherOneIsRefused() throws Exception {
        SessionDesktopViewModel settings = desktop.getSessionRequests();

        settings.setFps(60, false);
        shadowOf(Looper.getMainLooper()).idle();
        // 60 is over what the account's plan allows (30): refused by the plan, nothing sent.
        assertEquals(1, settings.fpsState.getValue().getError());

        settings.setFps(15, false);
        assertEquals("cmd 0 2 15 15", session.receive("cmd "));
    }

    @Test
    public void videoQualityNeedsAPlanThatAllowsIt() throws Exception {
        SessionDesktopViewModel settings = desktop.getSessionRequests();

        settings.setVideoQuality(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, settings.videoQualityState.getValue().getError());
    }

    @Test
    public void soundQualityGoesToTheComputerThatPlaysSoundAndItsSoundComesInThatFormat() throws Exception {
        // A computer that sends its sound (feature bit 6).
        session.close();
        session = new ComputerSession(app);
        System.setProperty("standin.streamer.featOp", String.valueOf(1 << 6));
        try {
            desktop = session.connect();
        } finally {
            System.clearProperty("standin.streamer.featOp");
        }
        SessionDesktopViewModel settings = desktop.getSessionRequests();

        AudioFormat low = new AudioFormat(24000, 16, 480, 1, 0, 0);
        settings.requestAudioQuality(low, 1, true);

        assertEquals("audio-format 24000 16 480 1 0", session.receive("audio-format "));
        PolicyConstants.AudioResource state = null;
        for (int i = 0; i < 250 && (state == null || !low.equals(state.format)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            state = settings.audioQualityState.getValue();
        }
        assertEquals(low, state.format);
    }
}
