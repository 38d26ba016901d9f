/*
 * Places a tip icon image at the top-left of the given parent when it is constructed, invisible
 * until showIcon is called. showIcon makes it visible and picks the active or the normal drawable
 * from its flag.
 */
package com.galsario.remote.session.widgetview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import res.R;

public class TipIconView extends AppCompatImageView {
    private final RelativeLayout parent;

    public TipIconView(Context context, RelativeLayout parent) {
        super(context);
        this.parent = parent;
        init();
    }

    private void init() {
        setVisibility(View.INVISIBLE);
        setImageResource(R.drawable.ic_tip);

        final RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // These margins are raw pixels, not dp, so the icon's visual offset changes with screen
        // density.
        rParam.topMargin = 100;
        rParam.leftMargin = 48;
        parent.addView(this, rParam);

    }

    public void showIcon(boolean netMonitor) {
        setVisibility(View.VISIBLE);
        setImageResource(netMonitor ? R.drawable.ic_tip_active : R.drawable.ic_tip);
    }

}
