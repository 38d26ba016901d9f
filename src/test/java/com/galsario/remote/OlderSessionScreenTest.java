package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.player.XPadTestActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The older session screen (XPadTestActivity over the engine's static JNILib calls): its control
 * panel switches to the trackpad, whose mouse buttons click the computer where the cursor is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OlderSessionScreenTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private LoopbackComputer computer;
    private XPadTestActivity screen;

    @Before
    public void connect() throws Exception {
        // signed in: the screen's gamepad bar keeps its profiles in the account's folder
        app.signIn();
        computer = new LoopbackComputer();
        ServerBean server = new ServerBean().setIp("127.0.0.1").setPort(computer.socket.getLocalPort());
        assertEquals(0, JNILib.nativeConnectToServer(server, false, new ServerInfoBean()));
        screen = Robolectric.buildActivity(XPadTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws Exception {
        // the trackpad's click keeps its point in this singleton; later tests start without it
        PointerPosition.getInstance().reset();
        JNILib.nativeSessionStop();
        computer.close();
    }

    /** The view with this id that shows (layouts of other versions leave hidden copies). */
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View shown(int id) {
        View view = shown(screen.getWindow().getDecorView(), id);
        assertNotNull(view);
        return view;
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    private String nextMouse(long millis) throws Exception {
        String line;
        do {
            line = computer.received.poll(millis, TimeUnit.MILLISECONDS);
        } while (line != null && !line.startsWith("mouse "));
        return line;
    }

    private String nextMouse() throws Exception {
        return nextMouse(5000);
    }

    @Test
    public void theControlPanelsTrackpadClicksTheComputerWhereTheCursorIs() throws Exception {
        shown(R.id.controlicon_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(R.id.controlpanel_trackpad).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Trackpad mode: the mouse buttons show, the cursor starts in the middle of the screen.
        tap(shown(R.id.imageLButton));
        DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        int where = (dm.heightPixels / 2 << 16) | dm.widthPixels / 2;
        assertEquals("mouse 5 0 " + where, nextMouse());
        assertEquals("mouse 6 0 " + where, nextMouse());
        assertTrue(shown(R.id.trackpad_cursor_image).isShown());
    }

    @Test
    public void aLongPressHoldsTheLeftButtonUntilTheNextTapLetsItGo() throws Exception {
        shown(R.id.controlicon_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(R.id.controlpanel_trackpad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View left = shown(R.id.imageLButton);

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        left.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0);
        left.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertTrue(nextMouse().startsWith("mouse 5 "));
        assertTrue(left.isSelected());

        tap(left);
        assertTrue(nextMouse().startsWith("mouse 6 "));
        assertFalse(left.isSelected());
        assertNull(nextMouse(200));
    }

    @Test
    public void theControlPanelsDisconnectFoldsThePanelAndAsksToQuit() throws Exception {
        shown(R.id.controlicon_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(R.id.controlpanel_disconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.findViewById(R.id.controlpanel_disconnect).isShown());
        // the screen's quit dialog (Robolectric's showDialog asks only onCreateDialog(int), so the dialog itself is not built here)
        assertEquals(100, (int) shadowOf(screen).getLastShownDialogId());
    }
}
