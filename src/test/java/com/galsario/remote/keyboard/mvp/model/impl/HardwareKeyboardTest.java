package com.galsario.remote.keyboard.mvp.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.session.input.RecordingInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareKeyboardTest {
    private final RecordingInput input = new RecordingInput();
    private final KeyboardInputHandlerImpl keyboard = new KeyboardInputHandlerImpl();
    private final View view = new View(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        keyboard.init(0, input);
    }

    private boolean key(int action, int keyCode, int meta) {
        long now = SystemClock.uptimeMillis();
        return keyboard.onKey(view, keyCode, new KeyEvent(now, now, action, keyCode, 0, meta));
    }

    @Test
    public void physicalKeysGoToTheRemoteAsTheyArePressed() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0);

        assertEquals(List.of("key " + KeyEvent.KEYCODE_A + " down", "key " + KeyEvent.KEYCODE_A + " up"), input.sent);
    }

    @Test
    public void ctrlAltDeleteAlsoSendsTheSpecialKey() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON);

        assertEquals(List.of("key " + KeyEvent.KEYCODE_FORWARD_DEL + " down", "special 1"), input.sent);
    }

    @Test
    public void capsLockStateIsSyncedBeforeTheNextKey() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, KeyEvent.META_CAPS_LOCK_ON);

        assertEquals(List.of("key " + KeyEvent.KEYCODE_CAPS_LOCK + " down", "key " + KeyEvent.KEYCODE_CAPS_LOCK + " up",
                "key " + KeyEvent.KEYCODE_B + " down"), input.sent);
    }

    @Test
    public void capsLockPressedOnTheKeyboardIsNotToggledAgainByTheNextKey() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.META_CAPS_LOCK_ON);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.META_CAPS_LOCK_ON);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, KeyEvent.META_CAPS_LOCK_ON);

        assertEquals(List.of("key " + KeyEvent.KEYCODE_CAPS_LOCK + " down", "key " + KeyEvent.KEYCODE_CAPS_LOCK + " up",
                "key " + KeyEvent.KEYCODE_B + " down"), input.sent);
    }

    @Test
    public void volumeKeysStayWithTheDevice() {
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0));
        assertEquals(List.of(), input.sent);
    }
}
