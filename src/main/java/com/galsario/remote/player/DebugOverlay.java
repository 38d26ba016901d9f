package com.galsario.remote.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.SessionContext;

/**
 * On test computers and debug builds, a line over the older player that names the video mode the
 * engine chose (render and decoder type, size).
 */
public class DebugOverlay {
    private TextView label;
    private ViewGroup parent;

    public void attach(Activity activity, SessionContext context, ViewGroup player) {
        SessionContext.VideoMode mode = context.queryVideoMode();
        label = new TextView(activity);
        label.setTextColor(Color.YELLOW);
        label.setText(SessionContext.renderTypeName(mode.renderType) + " / "
                + SessionContext.decoderTypeName(mode.decoderType) + " "
                + context.getWidth() + "x" + context.getHeight());
        parent = player;
        player.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void detach() {
        if (null != parent) parent.removeView(label);
        parent = null;
    }
}
