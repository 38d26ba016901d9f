package com.galsario.remote.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner over the older player that tells why the remote screen is held (a UAC prompt, a
 * disconnected terminal): shown with its text, hidden when the computer reports it over.
 */
public class UacOverlay {
    private TextView banner;

    public void attach(Activity activity, ViewGroup player) {
        banner = new TextView(activity);
        banner.setBackgroundColor(0xCC000000);
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        banner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        player.addView(banner, params);
    }

    /**
     * Before attach there is no banner, and nothing shows.
     */
    public void show(String message) {
        if (null == banner) return;
        banner.setText(message);
        banner.setVisibility(View.VISIBLE);
        banner.bringToFront();
    }

    public void hide() {
        if (null != banner) banner.setVisibility(View.GONE);
    }
}
