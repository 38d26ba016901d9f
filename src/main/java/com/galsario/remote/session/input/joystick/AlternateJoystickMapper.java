/*
 * Fills the inherited key table and axis list with a layout for controllers whose buttons arrive
 * under other key codes. The wrappers of JoystickMapper read that layout on every event. Several
 * key codes can land on one button bit: L2, BACK, SELECT, BUTTON_6 and BUTTON_C all set BUTTON_L2.
 * A nested mapping type can also send the difference of two axes as one value.
 */
package com.galsario.remote.session.input.joystick;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class AlternateJoystickMapper extends JoystickMapper {

    public AlternateJoystickMapper() {
        super();
        // Buttons
        mapKey(KeyEvent.KEYCODE_BUTTON_A, BUTTON_A);
        mapKey(KeyEvent.KEYCODE_BUTTON_B, BUTTON_B);
        mapKey(KeyEvent.KEYCODE_BUTTON_X, BUTTON_X);
        mapKey(KeyEvent.KEYCODE_BUTTON_Y, BUTTON_Y);
        mapKey(KeyEvent.KEYCODE_BUTTON_L1, BUTTON_L1);
        mapKey(KeyEvent.KEYCODE_BUTTON_R1, BUTTON_R1);
        mapKey(KeyEvent.KEYCODE_BUTTON_L2, BUTTON_L2);
        mapKey(KeyEvent.KEYCODE_BUTTON_R2, BUTTON_R2);
        // BACK and SELECT share bit 6 with KEYCODE_BUTTON_L2, so pressing any one of them sets it.
        // START shares bit 7 with R2.
        mapKey(KeyEvent.KEYCODE_BACK, BUTTON_L2);
        mapKey(KeyEvent.KEYCODE_BUTTON_SELECT, BUTTON_L2);
        mapKey(KeyEvent.KEYCODE_BUTTON_START, BUTTON_R2);
        // The thumb-stick clicks report SELECT and START here. L3 and R3 are reached only through
        // BUTTON_10 and BUTTON_11.
        mapKey(KeyEvent.KEYCODE_BUTTON_THUMBL, BUTTON_SELECT);
        mapKey(KeyEvent.KEYCODE_BUTTON_THUMBR, BUTTON_START);
        mapKey(KeyEvent.KEYCODE_DPAD_UP, DPAD_UP);
        mapKey(KeyEvent.KEYCODE_DPAD_DOWN, DPAD_DOWN);
        mapKey(KeyEvent.KEYCODE_DPAD_LEFT, DPAD_LEFT);
        mapKey(KeyEvent.KEYCODE_DPAD_RIGHT, DPAD_RIGHT);
        mapKey(KeyEvent.KEYCODE_BUTTON_MODE, BUTTON_MODE);

        // Numbered and extra buttons
        mapKey(KeyEvent.KEYCODE_BUTTON_1, BUTTON_B);
        // Each numbered key BUTTON_n sets bit n: BUTTON_2 is X (2) and BUTTON_16 is MODE (16).
        mapKey(KeyEvent.KEYCODE_BUTTON_2, BUTTON_X);
        mapKey(KeyEvent.KEYCODE_BUTTON_3, BUTTON_Y);
        mapKey(KeyEvent.KEYCODE_BUTTON_4, BUTTON_L1);
        mapKey(KeyEvent.KEYCODE_BUTTON_5, BUTTON_R1);
        mapKey(KeyEvent.KEYCODE_BUTTON_6, BUTTON_L2);
        mapKey(KeyEvent.KEYCODE_BUTTON_7, BUTTON_R2);
        mapKey(KeyEvent.KEYCODE_BUTTON_8, BUTTON_SELECT);
        mapKey(KeyEvent.KEYCODE_BUTTON_9, BUTTON_START);
        mapKey(KeyEvent.KEYCODE_BUTTON_10, BUTTON_L3);
        mapKey(KeyEvent.KEYCODE_BUTTON_11, BUTTON_R3);
        mapKey(KeyEvent.KEYCODE_BUTTON_12, DPAD_UP);
        mapKey(KeyEvent.KEYCODE_BUTTON_13, DPAD_DOWN);
        mapKey(KeyEvent.KEYCODE_BUTTON_14, DPAD_LEFT);
        mapKey(KeyEvent.KEYCODE_BUTTON_15, DPAD_RIGHT);
        mapKey(KeyEvent.KEYCODE_BUTTON_16, BUTTON_MODE);
        mapKey(KeyEvent.KEYCODE_BUTTON_C, BUTTON_L2);
        mapKey(KeyEvent.KEYCODE_BUTTON_Z, BUTTON_R2);

        // Axes
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_3, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
        // X/Y, hat X/Y and Z/RZ each go out as one packed int under their own DEVICE_SLOT code.
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_2, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y));
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_9, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));

        // Trigger axes
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_10, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER));
        // This pair sends under the same DEVICE_SLOT_10 code as the trigger pair above, so both
        // share one last-sent cache entry. A device that lacks either axis of a pair makes that
        // pair throw and be skipped.
        addAxisMapping(new DualAxisMapping(JoystickConstants.DEVICE_SLOT_10, MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS));
    }

    /**
     * Combines two axes into one differential axis value: the positive axis value minus the
     * negative axis value.
     */
    public class DifferentialAxisMapping extends AxisMapping {

        private final int positiveAxis;
        private final int negativeAxis;

        /**
         * axisCode is the code sent with the value. positiveAxis and negativeAxis are MotionEvent
         * axis ids.
         */
        public DifferentialAxisMapping(final int axisCode, final int positiveAxis, final int negativeAxis) {
            super(axisCode);
            this.positiveAxis = positiveAxis;
            this.negativeAxis = negativeAxis;

        }

        /**
         * Each side is first centred to -32767..32767, so the result lies in -65534..65534 and is
         * not packed. For example, 32767 on the positive axis and 16383 on the negative axis give
         * 16384. An unsupported axis on either side throws, and the dispatcher then skips this
         * mapping.
         */
        @Override
        public int computeValue(final MotionEvent event, int historyPos) throws IllegalArgumentException {
            final InputDevice device = event.getDevice();
            return getCenteredAxis(event, device, positiveAxis, historyPos)
                    - getCenteredAxis(event, device, negativeAxis, historyPos);
        }
    }
}
