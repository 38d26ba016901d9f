package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * Folds the control panel away.
 */
class CloseButton extends ControlPanelItem {
    CloseButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        callback.hidePanel();
    }
}
