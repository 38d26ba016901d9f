package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.player.SessionEventHandler.TouchMode;

/**
 * Switches the touch mode between gesture and trackpad (message 101 with the new mode).
 */
class TrackpadButton extends ControlPanelItem {
    TrackpadButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        TouchMode mode = panel.touchMode == TouchMode.TRACKPAD_MODE ? TouchMode.GESTURE_MODE : TouchMode.TRACKPAD_MODE;
        panel.setTouchMode(mode);
        panel.updateTrackpadIcon();
        callback.hidePanel();
        handler.obtainMessage(101, 1, 0, mode).sendToTarget();
    }

    void stop() {
        view.clearAnimation();
    }
}
