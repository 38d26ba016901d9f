package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * The monitor switch; the first commit shows no more of it than its on/off state.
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
