package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;

/**
 * The scale switch: on while the picture is scaled to the screen. The screen sets it
 * (setScaleMode) and the panel saves and restores it.
 */
class ScaleButton extends ControlPanelItem {
    ScaleButton(ControlPanel panel, View view) {
        super(panel, view);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        setValue(!v.isSelected(), callback);
    }

    void setValue(boolean scaled, ControlPanelCallback callback) {
        setChecked(scaled);
    }

    void setChecked(boolean checked) {
        view.setSelected(checked);
    }
}
