package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.pad.v2.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older session screen's keyboard (Softkeyboard over the engine's static JNILib calls): keys
 * reach the computer, and the hotkey bar latches a modifier for the next key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoftkeyboardTest {
    private LoopbackComputer computer;
    private RelativeLayout screen;
    private Softkeyboard keyboard;

    @Before
    public void connect() throws Exception {
        computer = new LoopbackComputer();
        ServerBean server = new ServerBean().setIp("127.0.0.1").setPort(computer.socket.getLocalPort());
        assertEquals(0, JNILib.nativeConnectToServer(server, false, new ServerInfoBean()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new RelativeLayout(activity);
        screen.setFocusableInTouchMode(true);
        activity.setContentView(screen);
        screen.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        keyboard = new Softkeyboard(activity, screen, 4, new Handler(Looper.getMainLooper()));
        screen.setOnKeyListener(keyboard);
    }

    @After
    public void close() throws Exception {
        JNILib.nativeSessionStop();
        computer.close();
    }

    private String nextKey() throws Exception {
        String line;
        do {
            line = computer.received.poll(5, TimeUnit.SECONDS);
        } while (line != null && !line.startsWith("key "));
        return line;
    }

    private void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aKeyOfTheDeviceReachesTheComputer() throws Exception {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));

        assertEquals("key 1 29 -1 0", nextKey());
        assertEquals("key 2 29 -1 0", nextKey());
    }

    @Test
    public void aLatchedHotkeyHoldsForTheNextKeyThenLetsGo() throws Exception {
        keyboard.toggleKeyboard();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(bar);
        View ctrl = bar.getContentView().findViewById(R.id.key_ctrl);
        press(ctrl, MotionEvent.ACTION_DOWN);
        press(ctrl, MotionEvent.ACTION_UP);
        assertTrue(ctrl.isPressed());
        assertEquals("key 1 113 -1 0", nextKey());

        // Ctrl+C: the C goes out while Ctrl is held, and its release lets Ctrl go.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
        assertEquals("key 1 31 -1 0", nextKey());
        assertEquals("key 2 31 -1 0", nextKey());
        assertEquals("key 2 113 -1 0", nextKey());
        assertFalse(ctrl.isPressed());

        assertTrue(keyboard.hideKeyboard());
        assertFalse(keyboard.hideKeyboard());
    }

    @Test
    public void delUnderLatchedCtrlAndAltSendsTheSpecialKeyAndLetsDelGo() throws Exception {
        keyboard.toggleKeyboard();
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : new int[]{R.id.key_ctrl, R.id.key_alt_or_opt, R.id.key_del}) {
            press(bar.findViewById(key), MotionEvent.ACTION_DOWN);
            press(bar.findViewById(key), MotionEvent.ACTION_UP);
        }

        assertEquals("key 1 113 -1 0", nextKey());
        assertEquals("key 1 57 -1 0", nextKey());
        assertEquals("key 1 112 -1 0", nextKey());
        assertEquals("key 66 1 -1 0", nextKey());
        assertEquals("key 2 112 -1 0", nextKey());
        assertEquals("key 2 113 -1 0", nextKey());
        assertEquals("key 2 57 -1 0", nextKey());
    }

    @Test
    public void theHotkeyBarShownAgainAfterTheDirectionBarStartsFromTheCommonBarAlone() throws Exception {
        keyboard.toggleKeyboard();
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : new int[]{R.id.key_common_more, R.id.key_direction}) {
            press(bar.findViewById(key), MotionEvent.ACTION_DOWN);
            press(bar.findViewById(key), MotionEvent.ACTION_UP);
        }
        assertEquals(View.VISIBLE, bar.findViewById(R.id.hotkeybar_direction).getVisibility());

        keyboard.toggleKeyboard();
        keyboard.toggleKeyboard();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.hotkeybar_common).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.hotkeybar_direction).getVisibility());
    }
}
