/*
 * Sets up a one-to-one layout: each Android gamepad key code sets the button bit of the same name,
 * and three axis pairs are each sent as one packed value.
 */
package com.galsario.remote.session.input.joystick;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class GamepadMapper extends JoystickMapper {
    public GamepadMapper() {
        super();
        mapKey(KeyEvent.KEYCODE_BUTTON_A, BUTTON_A);
        mapKey(KeyEvent.KEYCODE_BUTTON_B, BUTTON_B);
        mapKey(KeyEvent.KEYCODE_BUTTON_X, BUTTON_X);
        mapKey(KeyEvent.KEYCODE_BUTTON_Y, BUTTON_Y);
        mapKey(KeyEvent.KEYCODE_BUTTON_L1, BUTTON_L1);
        mapKey(KeyEvent.KEYCODE_BUTTON_R1, BUTTON_R1);
        mapKey(KeyEvent.KEYCODE_BUTTON_L2, BUTTON_L2);
        mapKey(KeyEvent.KEYCODE_BUTTON_R2, BUTTON_R2);
        mapKey(KeyEvent.KEYCODE_BUTTON_SELECT, BUTTON_SELECT);
        mapKey(KeyEvent.KEYCODE_BUTTON_START, BUTTON_START);
        mapKey(KeyEvent.KEYCODE_BUTTON_THUMBL, BUTTON_L3);
        mapKey(KeyEvent.KEYCODE_BUTTON_THUMBR, BUTTON_R3);

        // Axes
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_3, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
        // Hat X/Y, like the X/Y and Z/RZ pairs, goes out as one 32-bit int, with the first axis in
        // the low 16 bits.
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_2, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y));
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_9, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));
    }
}
