package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.SessionDesktop;

import standin.web.WebServicesStandIn;

import org.junit.After;
import org.junit.Rule;

/**
 * The frame the session-screen test classes share: ann signed in, a computer on loopback and the
 * session screen the main screen's connect opens for it.
 */
abstract class SessionScreenCase {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    LoopbackComputer computer;
    FragmentActivity screen;

    @After
    public void tearDown() throws Exception {
        if (computer != null) computer.close();
    }

    /** The main screen connects to the computer; returns the session the screen's session model holds. */
    SessionDesktop connect() throws Exception {
        return connect(0);
    }

    /** As connect(), the computer's OS (its legacy platform id; 0: none) in its account's list. */
    SessionDesktop connect(int os) throws Exception {
        StartRunner.launcherIntent();
        computer = new LoopbackComputer();
        screen = SessionScreenTest.open(ann, computer, os);
        return SessionScreenTest.session(screen);
    }

    /** The computer on loopback in ann's list (the service token's network interface); a run sets its facts. */
    WebServicesStandIn.Computer office() throws Exception {
        computer = new LoopbackComputer();
        WebServicesStandIn.Computer office = ann.web.addComputer("ann@example.org", "office");
        office.wolPort = computer.socket.getLocalPort();
        return office;
    }

    /** The launcher's main screen behind the kept sign-in, the computer's row shown. */
    Activity mainScreen() throws Exception {
        Activity main = ann.mainScreen();
        WebScreens.awaitShown(main, "office");
        return main;
    }

    /** A tap on the computer's row of the main screen: the session screen it starts. */
    FragmentActivity tapTheRow(Activity main) {
        View row = StartRunner.withText(main.getWindow().getDecorView(), "office");
        while (!row.isClickable()) row = (View) row.getParent();
        assertTrue(row.isShown() && row.isEnabled());
        row.performClick();
        StartRunner.idle();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && SessionSingleActivity.class.getName().equals(next.getComponent().getClassName())) {
                return screen = (FragmentActivity) StartRunner.launch(next);
            }
        }
        throw new AssertionError("the row started no session screen");
    }

    /** The session screen shows the connected session (its SessionFragment); returns the session, once the presenter bound it. */
    SessionDesktop connected() throws Exception {
        WebScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        SessionDesktop session = SessionScreenTest.session(screen);
        SessionScreenTest.bound(session);
        return session;
    }
}
