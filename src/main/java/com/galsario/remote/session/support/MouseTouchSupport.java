/*
 * Translates mouse button changes and button-held drags into native mouse events. Each call
 * compares the current button state with the one saved from the previous call. It sends at most
 * one press or release event; when no button changed, it sends move events while any button is
 * held. Anything it does not handle, including non-mouse events, goes to the delegate.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.input.MotionEventUtils;

import app.touch.DelegatingTouchListener;

public class MouseTouchSupport extends DelegatingTouchListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;
    /**
     * Button state seen on the previous mouse event, kept per instance; it starts at zero, meaning
     * no buttons held.
     */
    private int mOldButtonState;

    public MouseTouchSupport(View.OnTouchListener target) {
        super(target);
    }

    public MouseTouchSupport() {
        super(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        // getButtonState needs API 14, so older platforms always delegate.
        if (Build.VERSION.SDK_INT >= 14) {
            int source = event.getSource();
            if (MotionEventUtils.hasSourceBits(source, InputDevice.SOURCE_MOUSE)) {
                int buttonState = event.getButtonState();

                // Example: old state PRIMARY and new state SECONDARY give pressed = SECONDARY and
                // released = PRIMARY.
                int pressedButtons = (buttonState & ~mOldButtonState);
                int releasedButtons = (~buttonState & mOldButtonState);
                // Saved before anything is sent, so the next event is compared with this one even
                // when nothing goes out.
                mOldButtonState = buttonState;

                // Button changes map to native mouse event types; -1 means no change
                int type = -1;
                // Later checks overwrite earlier ones, so only one type is sent. Releases beat
                // presses, and within each group secondary beats tertiary, which beats primary.
                // The example above sends 6, a primary release, and drops the secondary press.
                if ((pressedButtons & MotionEvent.BUTTON_PRIMARY) != 0)
                    type = 5;
                if ((pressedButtons & MotionEvent.BUTTON_TERTIARY) != 0)
                    type = 14;
                if ((pressedButtons & MotionEvent.BUTTON_SECONDARY) != 0)
                    type = 8;

                if ((releasedButtons & MotionEvent.BUTTON_PRIMARY) != 0)
                    type = 6;
                if ((releasedButtons & MotionEvent.BUTTON_TERTIARY) != 0)
                    type = 15;
                if ((releasedButtons & MotionEvent.BUTTON_SECONDARY) != 0)
                    type = 9;

                if (type != -1) {
                    JNILib.nativeSendMouseEvent(type, (int) event.getX(), (int) event.getY(), 0);
                    handled = true;
                } else {
                    int action = event.getActionMasked();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_HOVER_MOVE:
                            // Moves with no button held fall through to the delegate rather than
                            // being sent here.
                            if (buttonState > 0) {
                                for (int i = 0; i < event.getHistorySize(); i++) {
                                    JNILib.nativeSendMouseEvent(10, (int) event.getHistoricalX(i), (int) event.getHistoricalY(i), 0);
                                }
                                JNILib.nativeSendMouseEvent(10, (int) event.getX(), (int) event.getY(), 0);
                                handled = true;
                            }
                            break;
                    }
                }
            }
        }
        return handled || super.onTouch(v, event);
    }
}
