package com.galsario.remote.session;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;

/**
 * The orientation lock: on keeps the screen in its current orientation, off lets it follow the
 * device again.
 */
class LockOrientationButton extends ControlPanelItem {
    private final Context context;

    LockOrientationButton(ControlPanel panel, View view, Context context) {
        super(panel, view);
        this.context = context;
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        setValue(!v.isSelected(), callback);
    }

    void setValue(boolean locked, ControlPanelCallback callback) {
        view.setSelected(locked);
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(locked
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
