package com.galsario.remote;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.session.builder.SessionDesktop;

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
}
