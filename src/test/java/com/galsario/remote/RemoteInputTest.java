package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.galsario.remote.keyboard.mvp.view.impl.StKeyboardView;
import com.galsario.remote.pad.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The session screen's input reaching the remote computer (the main screen's connect, the engine stand-in, a computer
 * on loopback), one line an event: a physical mouse's hover and wheel over the computer's picture, and the session
 * keyboard's Ctrl+Alt+Del and shortcut keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteInputTest extends SessionScreenCase {
    /** A mouse's generic motion (hover or wheel) at this point of the view, as Android hands it to the view under it. */
    private static void mouse(View view, int action, float x, float y, float wheel) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{pointer},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        view.dispatchGenericMotionEvent(event);
        event.recycle();
        StartRunner.idle();
    }

    @Test
    public void aMousesHoverAndWheelOverThePictureReachTheComputer() throws Exception {
        View picture = computersPicture();
        mouse(picture, MotionEvent.ACTION_HOVER_MOVE, 100, 200, 0);
        mouse(picture, MotionEvent.ACTION_SCROLL, 100, 200, 1);
        // the pointer moves (10) to the computer's (50, 42) of its 160x120 picture (y in the high 16 bits); one notch
        // of the wheel turns the computer's wheel (11) 120 down (in the high 16 bits)
        assertEquals("mouse 10 0 " + (42 << 16 | 50), computer.next("mouse "));
        assertEquals("mouse 11 " + (-120 << 16) + " 0", computer.received.poll(5, TimeUnit.SECONDS));
    }

    /** The keyboard view on the screen whose keyboard has a key with that label. */
    @SuppressWarnings("unchecked")
    private static StKeyboardView keyboardWith(String label) throws ReflectiveOperationException {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
            StKeyboardView found = keyboardWith(root, label);
            if (found != null) return found;
        }
        return null;
    }

    private static StKeyboardView keyboardWith(View view, String label) {
        if (view instanceof StKeyboardView && key((StKeyboardView) view, label) != null) return (StKeyboardView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StKeyboardView found = keyboardWith(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Keyboard.Key key(StKeyboardView keyboard, String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.label != null && label.contentEquals(key.label)) return key;
        }
        return null;
    }

    /** A finger taps the key as the keyboard view sees it. */
    private static void tap(StKeyboardView keyboard, String label) {
        Keyboard.Key key = key(keyboard, label);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0);
            keyboard.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void ctrlAltDelAndTheShortcutKeysOfTheSessionKeyboardReachTheComputer() throws Exception {
        // a Windows computer (os 3); the toolbar's keyboard button, then the key bar's Keys: the session keyboard
        SessionScreenTest.bound(connect(3));
        tap(R.id.action_eight);
        StartRunner.idle();
        tap(keyboardWith("Keys"), "Keys");
        StartRunner.idle();
        StKeyboardView keys = keyboardWith("Del");
        assertNotNull("the keyboard with Ctrl, Alt and Del shows", keys);

        // Ctrl and Alt held (sticky), then Del: the Del press and release, then the special key, then the modifiers let go
        tap(keys, "Ctrl");
        tap(keys, "Alt");
        tap(keys, "Del");
        assertEquals(List.of("key 1 113 -1 0", "key 1 57 -1 0", "key 1 112 -1 0", "key 2 112 -1 0", "key 66 0 -1 1", "key 2 113 -1 0",
                        "key 2 57 -1 0"),
                List.of(computer.next("key"), computer.next("key"), computer.next("key"), computer.next("key"), computer.next("key"),
                        computer.next("key"), computer.next("key")));

        // the shortcut keys
        tap(keys, "Ctrl+Alt+Del");
        assertEquals("key 66 0 -1 1", computer.next("key"));
        tap(keys, "Ctrl+C");
        assertEquals(List.of("key 1 113 -1 0", "key 1 31 -1 0", "key 2 113 -1 0", "key 2 31 -1 0"),
                List.of(computer.next("key"), computer.next("key"), computer.next("key"), computer.next("key")));
    }
}
