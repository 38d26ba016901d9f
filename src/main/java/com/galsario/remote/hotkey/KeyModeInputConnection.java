/*
 * Input connection that keeps BaseInputConnection's behaviour except deletion. Any
 * deleteSurroundingText call, even one with both lengths 0, becomes one backspace press and
 * release; the connection also logs its creation.
 */
package com.galsario.remote.hotkey;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyModeInputConnection extends BaseInputConnection {
    private final Logger LOG = LoggerFactory.getLogger("ST-Keyboard");

    public KeyModeInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        LOG.info("KeyMode connection");
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // report any surrounding-text deletion as a single backspace key press
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        return true;
    }
}
