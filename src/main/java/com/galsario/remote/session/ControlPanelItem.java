package com.galsario.remote.session;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * One button of the control panel: its view, what a click on it does, and for the switches their
 * on/off value (the view's selected state), which the panel saves and restores.
 */
abstract class ControlPanelItem {
    final ControlPanel panel;
    final View view;

    ControlPanelItem(ControlPanel panel, View view) {
        this.panel = panel;
        this.view = view;
    }

    abstract void handleClick(View v, Handler handler, ControlPanelCallback callback);

    Object getValue() {
        return view.isSelected();
    }

    void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    void setImageResource(int resId) {
        ((ImageView) view).setImageResource(resId);
    }
}
