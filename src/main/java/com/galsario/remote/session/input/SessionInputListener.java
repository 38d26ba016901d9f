package com.galsario.remote.session.input;

import androidx.annotation.Nullable;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.mtouch.TouchData;
import com.galsario.remote.session.input.stylus.StylusEvent;

/**
 * Receives the local input of a session and sends it to the remote computer. Coordinates are in
 * view pixels; {@link InputEventSender} maps them to the remote screen.
 */
public interface SessionInputListener {

    /**
     * Tells which display a point falls on, and is told when input moves to another display.
     */
    interface TargetListener {
        void onTargetChanged(int displayId);

        @Nullable
        ViewInfo getTargetAt(int x, int y);
    }

    void onMouseEvent(MouseData data);

    void onKeyEvent(KeyData data);

    void onMultiTouchEvent(TouchData data);

    void onStylusEvent(StylusEvent event);

    /**
     * Sends a gamepad button or axis: code is a JoystickConstants value.
     */
    void sendPointerEvent(int code, int slot, int value);

    void typeText(CharSequence text);

    /**
     * Like typeText, without the interval between keys.
     */
    void typeTextImmediately(String text);

    void setKeyboardEnabled(boolean enabled);

    void setMouseEnabled(boolean enabled);

    /**
     * True in the extended keyboard mode, where every character goes out as key events.
     */
    boolean isActive();
}
