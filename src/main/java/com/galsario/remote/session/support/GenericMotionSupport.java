/*
 * Turns generic mouse motion into native events. Hover moves become type 10 moves at every batched
 * position and at the current one, and scroll-wheel axes become one packed type 11 wheel event.
 * Events from other sources, and any action it does not consume, go to the superclass.
 */
package com.galsario.remote.session.support;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.input.MotionEventUtils;

import app.touch.MotionListeners;

public class GenericMotionSupport extends MotionListeners.DelegatingGenericMotionListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    public GenericMotionSupport(View.OnGenericMotionListener target) {
        super(target);
    }

    public GenericMotionSupport() {
        super();
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        boolean handled = false;

        if (MotionEventUtils.hasSourceBits(event.getSource(), InputDevice.SOURCE_MOUSE)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    // Historical samples are sent oldest first, before the current point, so fast
                    // motion keeps its intermediate positions.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        JNILib.nativeSendMouseEvent(10, (int) event.getHistoricalX(i), (int) event.getHistoricalY(i), 0);
                    }
                    JNILib.nativeSendMouseEvent(10, (int) event.getX(), (int) event.getY(), 0);

                    handled = true;
                    break;
                case MotionEvent.ACTION_SCROLL:
                    // Each axis step is scaled by -20, which inverts its direction: AXIS_VSCROLL
                    // 1.0 gives -20, and 0.5 gives -10.
                    int hscroll = Math.round(event.getAxisValue(MotionEvent.AXIS_HSCROLL) * -20);
                    int vscroll = Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL) * -20);
                    // Vertical scroll in the high word, horizontal scroll in the low word
                    int param = (hscroll << 16 >> 16 & 0xFFFF) | (vscroll << 16);
                    // The shift pair keeps only the low 16 bits of hscroll, so hscroll 0 with
                    // vscroll -20 packs to 0xFFEC0000. handled stays false for scroll, so the
                    // event still reaches the superclass after this call.
                    JNILib.nativeSendMouseEvent(11, 0, 0, param);
                    break;
                default:
                    break;
            }
        }

        return handled || super.onGenericMotion(v, event);
    }
}
