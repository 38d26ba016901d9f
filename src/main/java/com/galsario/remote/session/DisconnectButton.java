package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * Asks the session screen to confirm leaving the session (message 105, the quit dialog).
 */
class DisconnectButton extends ControlPanelItem {
    DisconnectButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        callback.hidePanel();
        handler.sendEmptyMessage(105);
    }
}
