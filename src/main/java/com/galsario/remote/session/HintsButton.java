package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * Asks the session screen to show its gesture hints (message 100).
 */
class HintsButton extends ControlPanelItem {
    HintsButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        callback.hidePanel();
        handler.sendEmptyMessage(100);
    }
}
