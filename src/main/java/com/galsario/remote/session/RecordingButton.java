package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * The recording switch; a click only flips its on/off state.
 */
class RecordingButton extends ControlPanelItem {
    RecordingButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        v.setSelected(!v.isSelected());
    }
}
