package com.galsario.remote.session;

import android.view.KeyEvent;
import android.view.View;

/**
 * The menu key toggles the control panel; every other key goes on to the wrapped listener.
 */
class ControlPanelKeyListener implements View.OnKeyListener {
    private final ControlPanel panel;
    private final View.OnKeyListener listener;

    ControlPanelKeyListener(ControlPanel panel, View.OnKeyListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                panel.toggle();
            }
            return true;
        }
        return listener != null && listener.onKey(v, keyCode, event);
    }
}
