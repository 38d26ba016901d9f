package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * The monitor switch; a click only flips its on/off state.
 */
class MonitorButton extends ControlPanelItem {
    MonitorButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        v.setSelected(!v.isSelected());
    }
}
