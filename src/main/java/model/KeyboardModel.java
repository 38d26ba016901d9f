package model;

import android.inputmethodservice.Keyboard;

import session.control.SessionListener;

import java.util.List;

/**
 * Key state of the on-screen keyboards: presses, releases and the keys that are held.
 */
public interface KeyboardModel {

    void onPrimaryCode(int primaryCode, SessionListener callback);

    void onPrimaryCodeReleased(int primaryCode, SessionListener listener);

    void sendKeyCodes(int action, int[] keyCodes);

    void addKeys(List<Keyboard.Key> keys);

    void removeKeys(List<Keyboard.Key> keys);

    void sendKey(int key, int weight);
}
