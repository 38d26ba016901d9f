/*
 * Forwards hardware keyboard key events to the native layer and drops a fixed set of system keys.
 * onKey checks the event source and device id, then hands the key to doSendKeyEvent.
 * doSendKeyEvent looks the key up in a static filter map and sends the remaining keys through
 * JNILib, with the Android action shifted up by one.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.input.MotionEventUtils;

import app.touch.DelegatingKeyListener;

import java.util.HashMap;

public class GenericKeySupport extends DelegatingKeyListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    // Keys listed here are not forwarded unless they map to a translated key code
    private static HashMap<Integer, Integer> mKeyFilter = new HashMap<Integer, Integer>() {
        {
            // Every entry maps to null, so a listed key has no translation and is never forwarded.
            put(KeyEvent.KEYCODE_UNKNOWN, null);
            put(KeyEvent.KEYCODE_VOLUME_UP, null);
            put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
            put(KeyEvent.KEYCODE_VOLUME_MUTE, null);
            put(KeyEvent.KEYCODE_BACK, null);
            put(KeyEvent.KEYCODE_MENU, null);
        }
    };

    public GenericKeySupport(View.OnKeyListener target) {
        super(target);
    }

    public GenericKeySupport() {
        super();
    }

    /**
     * Only keyboard-sourced events from a device id other than -1 are sent. The return value is
     * the send result alone; no delegate target is consulted here, so keys that are not sent
     * report unhandled.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        // KeyEvent.getSource requires API 9, so older platforms send nothing.
        if (Build.VERSION.SDK_INT >= 9) {
            int source = event.getSource();
            if (MotionEventUtils.hasSourceBits(source, InputDevice.SOURCE_KEYBOARD)
                    && event.getDeviceId() != -1) {
                int action = event.getAction();
                handled = doSendKeyEvent(action, event.getKeyCode());
            }
        }

        return handled;
    }

    /**
     * Returns an empty string for any action other than the three listed.
     */
    public static final String getActionString(KeyEvent e) {
        String action = "";
        switch (e.getAction()) {
            case KeyEvent.ACTION_DOWN:
                action = "DOWN";
                break;
            case KeyEvent.ACTION_UP:
                action = "UP";
                break;
            case KeyEvent.ACTION_MULTIPLE:
                action = "MULTIPLE";
                break;
        }
        return action;
    }

    public static final boolean doSendKeyEvent(int keyAction, int keyCode) {
        boolean ret = false;
        Integer keyCodeTranslated;

        // A key missing from the map and a key mapped to null both give null here, so the
        // containsKey check below is what separates filtered keys from all others.
        keyCodeTranslated = mKeyFilter.get(keyCode);
        if (keyCodeTranslated != null)
            keyCode = keyCodeTranslated.intValue();

        // Sends when the key is absent from the filter or has a translation; a listed key such as
        // KEYCODE_BACK is dropped and false is returned.
        if (!mKeyFilter.containsKey(keyCode) || keyCodeTranslated != null) {
            // Native action codes are offset by one: ACTION_DOWN 0 becomes 1, ACTION_UP 1 becomes
            // 2, and ACTION_MULTIPLE 2 becomes 3.
            JNILib.nativeSendKeyboardEvent(keyAction + 1, keyCode);
            ret = true;
        }
        return ret;
    }
}
