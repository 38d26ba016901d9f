package com.galsario.remote.xpad.input.mapping;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;

/**
 * The older screens' game pad mapping: the pad's buttons go to the engine as key events (down 1,
 * up 2, as the screens send the device's keys), and its hat (the d-pad on the axes) as the d-pad
 * keys it stands for.
 */
public class PadInputMapperImpl implements PadInputMapper {
    private int hatX;
    private int hatY;

    @Override
    public View.OnGenericMotionListener wrap(final View.OnGenericMotionListener listener) {
        return new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                        && event.getAction() == MotionEvent.ACTION_MOVE) {
                    hatX = sendHat(hatX, Math.round(event.getAxisValue(MotionEvent.AXIS_HAT_X)),
                            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
                    hatY = sendHat(hatY, Math.round(event.getAxisValue(MotionEvent.AXIS_HAT_Y)),
                            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
                    return true;
                }
                return listener != null && listener.onGenericMotion(v, event);
            }
        };
    }

    @Override
    public View.OnKeyListener wrap(final View.OnKeyListener listener) {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                        && KeyEvent.isGamepadButton(keyCode)) {
                    JNILib.nativeSendKeyboardEvent(event.getAction() + 1, keyCode, -1);
                    return true;
                }
                return listener != null && listener.onKey(v, keyCode, event);
            }
        };
    }

    /**
     * Lets the key of the old hat position go and presses the one of the new (-1 low, 1 high).
     */
    private static int sendHat(int old, int now, int lowKey, int highKey) {
        if (old != now) {
            if (old != 0) {
                JNILib.nativeSendKeyboardEvent(2, old < 0 ? lowKey : highKey, -1);
            }
            if (now != 0) {
                JNILib.nativeSendKeyboardEvent(1, now < 0 ? lowKey : highKey, -1);
            }
        }
        return now;
    }
}
