package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.SessionSingleActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * Recent sessions: a computer the main screen connects to is recorded in the database as the
 * session reports its state; the main screen's recent tab lists it, connects to it again when
 * tapped, and shows the session's unread chat lines on its badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecentSessionsTest extends SessionScreenCase {
    private String uuid;

    /** A tap on the row of the main screen that shows the computer named name; returns the main screen, its session running. */
    private MainActivity connect(String name) throws Exception {
        computer = new LoopbackComputer();
        WebServicesStandIn.Computer entry = ann.web.addComputer("ann@example.org", name);
        entry.wolPort = computer.socket.getLocalPort();
        uuid = entry.uuid;
        MainActivity main = (MainActivity) ann.mainScreen();
        tapTheRow(main, name);
        for (int i = 0; i < 1200 && ann.service.get().getSessionCnt() == 0; i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        return main;
    }

    /** The row of the recent tab that shows name, once the list has it; null if it never does. */
    private static View recentRow(MainActivity main, String name) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavView)).setSelectedItemId(R.id.nav_recent);
        View row = null;
        for (int i = 0; i < 1200 && row == null; i++) {
            StartRunner.idle();
            Fragment recent = main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_RECENT");
            row = recent == null || recent.getView() == null ? null : StartRunner.withText(recent.getView(), name);
            if (row == null) Thread.sleep(50);
        }
        return row;
    }

    @Test
    public void aConnectedComputerIsListedUnderRecent() throws Exception {
        MainActivity main = connect("lab");
        assertNotNull("the recent tab lists the connected computer", recentRow(main, "lab"));
    }

    @Test
    public void tappingARecentComputerConnectsToItAgain() throws Exception {
        MainActivity main = connect("atelier");
        View row = recentRow(main, "atelier");
        StartRunner.tap(((View) row.getParent()));
        StartRunner.idle();
        // the session screen again, for the same computer
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(uuid, SessionSingleActivity.SessionLaunchArgs.fromBundle(again.getExtras()).serverBean.getUuid());
    }

    @Test
    public void aChatLineFromTheComputerShowsAsUnreadOnTheRecentTab() throws Exception {
        MainActivity main = connect("studio");
        BadgeDrawable badge = ((BottomNavigationView) main.findViewById(R.id.bottomNavView)).getBadge(R.id.nav_recent);
        assertFalse(badge.isVisible());

        // the computer's user answers a line sent in the desktop session
        long sessionId = ann.service.get().getSession(null, uuid, 0).get(0).sessionId;
        ann.service.get().doSendSessionChatMessage(sessionId, "are you there?");
        assertEquals("chat are you there?", computer.next("chat "));
        LoopbackComputer.answer(computer.connections.get("chat"), 'H', "yes, here");
        for (int i = 0; i < 1200 && !badge.isVisible(); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        assertTrue("the recent tab shows the unread chat line", badge.isVisible());
        assertEquals(1, badge.getNumber());
    }
}
