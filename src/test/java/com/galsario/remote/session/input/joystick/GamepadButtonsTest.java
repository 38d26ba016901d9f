package com.galsario.remote.session.input.joystick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.session.input.RecordingInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GamepadButtonsTest {
    private final RecordingInput input = new RecordingInput();
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final AlternateJoystickMapper mapper = new AlternateJoystickMapper();
    private final View.OnKeyListener listener = mapper.wrapKey((v, code, e) -> false, input);
    private final View.OnGenericMotionListener motion = mapper.wrapGenericMotion((v, e) -> false, input);

    private boolean key(int action, int keyCode, int source) {
        return key(action, keyCode, source, 3);
    }

    private boolean key(int action, int keyCode, int source, int deviceId) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, 0, 0, source);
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

    /** The left stick of pad deviceId pushed fully right. */
    private void stickRight(int deviceId) {
        long now = SystemClock.uptimeMillis();
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(deviceId).setSources(InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f).build();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(stick).setDevice(pad);
        motion.onGenericMotion(view, stick);
    }

    @Test
    public void eachControllerSendsOnlyItsOwnButtonsAndSticks() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 3);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, InputDevice.SOURCE_GAMEPAD, 5);
        stickRight(3);
        stickRight(5);

        String buttons = "pointer " + JoystickConstants.DEVICE_SLOT_1;
        String stick = "pointer " + JoystickConstants.DEVICE_SLOT_3;
        assertEquals(List.of(buttons + " 0 1", buttons + " 1 4", stick + " 0 32767", stick + " 1 32767"), input.sent);
    }

    @Test
    public void keysFromOtherDevicesAreLeftToTheViewsListener() {
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_KEYBOARD));
        assertEquals(List.of(), input.sent);
    }
}
