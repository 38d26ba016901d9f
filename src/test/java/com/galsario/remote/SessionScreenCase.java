package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;

import standin.web.WebServicesStandIn;

import org.junit.After;
import org.junit.Rule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The frame the session-screen test classes share: ann signed in, a computer on loopback and the
 * session screen the main screen's connect opens for it.
 */
public abstract class SessionScreenCase {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    LoopbackComputer computer;
    FragmentActivity screen;

    @After
    public void tearDown() throws Exception {
        if (computer != null) computer.close();
    }

    /** Lets what the computer sent reach the screen: rounds of 20 ms, each running the main looper. */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            StartRunner.idle();
        }
    }

    /**
     * Runs the main looper until the session resumes again (the screen's resume binds the session; the start's own
     * resume binds it again a round trip later), or a few seconds.
     */
    void resumedAgain() throws InterruptedException {
        CountDownLatch resumed = new CountDownLatch(1);
        ann.service.get().registerSessionListener(new EmptyClientServiceStub() {
            @Override
            public void onSessionEventChanged(long sessionId, Session.SessionStatus status, Session session) {
                if (status == Session.SessionStatus.STATUS_SESSION_RESUME) resumed.countDown();
            }
        });
        for (int i = 0; i < 250 && resumed.getCount() > 0; i++) settle(1);
    }

    /** The main screen connects to the computer; returns the session the screen's session model holds. */
    SessionDesktop connect() throws Exception {
        return connect(0);
    }

    /** As connect(), the computer's OS (its legacy platform id; 0: none) in its account's list. */
    SessionDesktop connect(int os) throws Exception {
        office().os = os;
        tapTheRow(mainScreen());
        return connected();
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
        return screen = tapTheRow(main, "office");
    }

    /** A tap on the row of the main screen that shows this computer's name: the session screen it starts. */
    static FragmentActivity tapTheRow(Activity main, String name) {
        WebScreens.awaitShown(main, name);
        View row = StartRunner.withText(main.getWindow().getDecorView(), name);
        while (!row.isClickable()) row = (View) row.getParent();
        StartRunner.tap(row);
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && SessionSingleActivity.class.getName().equals(next.getComponent().getClassName())) {
                return (FragmentActivity) StartRunner.launch(next);
            }
        }
        throw new AssertionError("the row started no session screen");
    }

    /** A user's tap on the session screen's view with this id, as tap(View). */
    View tap(int id) {
        return tap(screen.getWindow().getDecorView().findViewById(id));
    }

    /**
     * A user's tap on this view of the session screen: it shows, has a size and is enabled, all of it lies inside its
     * window and the finger's point under no view or window drawn over it (StartRunner.unreachable); a finger lands on its start (a row's label, an
     * icon's middle), as the window hands it on.
     */
    public static View tap(View view) {
        StartRunner.idle();
        assertTrue(view + " shows with a size, enabled", view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.isEnabled());
        String why = StartRunner.unreachable(view, Math.min(view.getWidth(), view.getHeight()) / 2, view.getHeight() / 2);
        assertTrue(view + " can't be touched: " + why, why == null);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + Math.min(view.getWidth(), view.getHeight()) / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " lies inside its window", x >= 0 && y >= 0 && x < view.getRootView().getWidth() && y < view.getRootView().getHeight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        StartRunner.idle();
        return view;
    }

    /** The next line the computer reads that starts with prefix (the session's callbacks run on the main looper meanwhile). */
    String receive(String prefix) throws Exception {
        for (int i = 0; i < 250; i++) {
            StartRunner.idle();
            for (String line = computer.received.poll(20, TimeUnit.MILLISECONDS); line != null; line = computer.received.poll()) {
                if (line.startsWith(prefix)) return line;
            }
        }
        return null;
    }

    /** The session screen shows the connected session (its SessionFragment); returns the session, once the presenter bound it. */
    SessionDesktop connected() throws Exception {
        WebScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        SessionDesktop session = SessionScreenTest.session(screen);
        SessionScreenTest.bound(session);
        return session;
    }

    /** One key frame of the computer's 160x120 all-red screen (H.264 SPS, PPS and IDR access unit). */
    static final byte[] KEY_FRAME = {0, 0, 0, 1, 103, 66, -64, 11, -36, 40, 71, -27, -124, 0, 0, 3, 0, 4, 0, 0, 3, 0, -56, 60, 80, -82,
            0, 0, 0, 1, 104, -50, 1, -105, 32, 0, 0, 0, 1, 101, -120, -124, 58, 17, -118, 3, 28, 6, 56, 0, 30,
            -109, -109, -109, -109, -109, -109, -109, -109, -109, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21,
            -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70,
            -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -70, -21, -82, -68};

    /**
     * Connects; the computer sends its 160x120 screen until the session screen shows it, and the picture's view is told
     * its size (Robolectric's TextureView makes no size callback). Returns the picture's view.
     */
    View computersPicture() throws Exception {
        SessionScreenTest.bound(connect());
        computer.next("cmd 0 2 ");
        TextureView view = null;
        for (int i = 0; i < 100 && view == null; i++) {
            LoopbackComputer.keyFrame(computer.commands, KEY_FRAME, 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
            view = (TextureView) SessionScreenTest.ofType(screen.getWindow().getDecorView(), TextureView.class);
        }
        for (int i = 0; i < 10; i++) {
            LoopbackComputer.keyFrame(computer.commands, KEY_FRAME, 4000L + 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(new SurfaceTexture(false), view.getWidth(), view.getHeight());
        StartRunner.idle();
        return SessionScreenTest.ofType(screen.getWindow().getDecorView(), RemoteInputView.class);
    }
}
