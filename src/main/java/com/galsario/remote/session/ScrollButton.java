package com.galsario.remote.session;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.session.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.Common;

/**
 * The scroll wheel switch: shows or hides the scroll wheel at the right edge of the layout and,
 * when asked, keeps the choice in the preference the panel restores it from.
 */
class ScrollButton extends ControlPanelItem {
    private final Context context;
    private final ScrollbarPanel scrollbar;

    ScrollButton(ControlPanel panel, View view, Context context, RelativeLayout layout) {
        super(panel, view);
        this.context = context;
        scrollbar = new ScrollbarPanel(context, layout);
    }

    @Override
    void handleClick(View v, Handler handler, ControlPanelCallback callback) {
        setValue(!v.isSelected(), true);
    }

    void setValue(boolean shown, boolean save) {
        view.setSelected(shown);
        if (shown) {
            scrollbar.show();
        } else {
            scrollbar.hide();
        }
        if (save) {
            Common.getPreferences(context).edit().putBoolean("SP_KEY_SHOW_SCROLLBAR", shown).apply();
        }
    }

    /**
     * Keeps the wheel clear of what the trackpad shows at the right edge.
     */
    void setOffset(int rightOffset) {
        scrollbar.setRightMargin(rightOffset);
    }
}
