package com.galsario.remote.session.input;

import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.mtouch.TouchData;
import com.galsario.remote.session.input.stylus.StylusEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the session's input sender in tests of the parts that feed it, and records what they
 * hand it, one line an event.
 */
public class RecordingInput implements SessionInputListener {
    public final List<String> sent = new ArrayList<>();
    /** The position of each mouse event, in the order sent. */
    public final List<float[]> mousePositions = new ArrayList<>();
    public boolean active;

    @Override
    public void onMouseEvent(MouseData data) {
        sent.add("mouse " + data.flag);
        mousePositions.add(new float[]{data.x, data.y});
    }

    @Override
    public void onKeyEvent(KeyData data) {
        if (data.action == KeyData.ACTION_SPECIAL) {
            sent.add("special " + data.specialKey);
        } else {
            sent.add("key " + data.keycode + (data.action == KeyData.ACTION_DOWN ? " down" : " up"));
        }
    }

    @Override
    public void onMultiTouchEvent(TouchData data) {
        sent.add("touch " + data.flag);
    }

    @Override
    public void onStylusEvent(StylusEvent event) {
        sent.add("stylus " + event.action);
    }

    @Override
    public void sendPointerEvent(int code, int slot, int value) {
        sent.add("pointer " + code + " " + slot + " " + value);
    }

    @Override
    public void typeText(CharSequence text) {
        sent.add("text " + text);
    }

    @Override
    public void typeTextImmediately(String text) {
        sent.add("text " + text);
    }

    @Override
    public void setKeyboardEnabled(boolean enabled) {
    }

    @Override
    public void setMouseEnabled(boolean enabled) {
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
