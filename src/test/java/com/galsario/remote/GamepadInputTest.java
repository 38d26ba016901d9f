package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;


import com.galsario.remote.session.input.joystick.JoystickConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.InputDeviceBuilder;


/**
 * A physical gamepad during a session (the main screen's connect, the engine stand-in, a computer
 * on loopback): its buttons and sticks, as Android hands them to the session screen, reach the
 * computer as the joystick mapper's codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GamepadInputTest extends SessionScreenCase {
    @Test
    public void aGamepadsButtonAndStickReachTheComputer() throws Exception {
        SessionScreenTest.bound(connect());
        long now = SystemClock.uptimeMillis();
        // the pad's A button (bit 0 of the pressed mask), from the first pad seen (slot 0)
        screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));
        StartRunner.idle();
        assertEquals("mouse " + JoystickConstants.DEVICE_SLOT_1 + " 0 1", computer.next("mouse "));

        // its left stick pushed fully right: x 32767 in the low half, y 0 in the high half
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f).build();
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(stick).setDevice(pad);
        screen.dispatchGenericMotionEvent(stick);
        StartRunner.idle();
        assertEquals("mouse " + JoystickConstants.DEVICE_SLOT_3 + " 0 32767", computer.next("mouse "));
    }
}
