package com.galsario.remote.session;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;

/**
 * Opens the Windows 8 charms on the computer: Win+C (key down 1, up 2, as the engine's key events).
 */
class Win8CharmButton extends ControlPanelItem {
    Win8CharmButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        JNILib.nativeSendKeyboardEvent(1, KeyEvent.KEYCODE_META_LEFT);
        JNILib.nativeSendKeyboardEvent(1, KeyEvent.KEYCODE_C);
        JNILib.nativeSendKeyboardEvent(2, KeyEvent.KEYCODE_C);
        JNILib.nativeSendKeyboardEvent(2, KeyEvent.KEYCODE_META_LEFT);
        callback.hidePanel();
    }
}
