package model;

import android.inputmethodservice.Keyboard;
import android.view.View;

import session.control.SessionListener;

import java.util.List;

/**
 * Turns the keys and characters of a keyboard into remote key events.
 */
public interface KeyboardInputHandler extends View.OnKeyListener {

    boolean typeChar(char c);

    boolean sendModifiedKey(int keyCode, int action);

    void setKeys(List<Keyboard.Key> keys, SessionListener callback);

    void clearKeys();
}
