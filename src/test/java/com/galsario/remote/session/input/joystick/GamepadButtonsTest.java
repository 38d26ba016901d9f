package com.galsario.remote.session.input.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.session.input.RecordingInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GamepadButtonsTest {
    private final RecordingInput input = new RecordingInput();
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final View.OnKeyListener listener = new AlternateJoystickMapper().wrapKey((v, code, e) -> false, input);

    private boolean key(int action, int keyCode, int source) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, 3, 0, 0, source);
        return listener.onKey(view, keyCode, event);
    }

    @Test
    public void gamepadButtonsGoOutAsTheWholePressedMask() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        // Back shares the L2 bit (6) with Select.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, InputDevice.SOURCE_GAMEPAD);

        String slot = "pointer " + JoystickConstants.DEVICE_SLOT_1 + " 0 ";
        assertEquals(List.of(slot + 1, slot + 5, slot + 4, slot + (4 | 1 << 6)), input.sent);
    }

    @Test
    public void keysFromOtherDevicesAreLeftToTheViewsListener() {
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_KEYBOARD));
        assertEquals(List.of(), input.sent);
    }
}
