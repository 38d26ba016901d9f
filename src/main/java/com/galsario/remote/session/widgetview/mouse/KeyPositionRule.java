package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Writes placement rules and margins into lp for the view rl; the caller applies lp. It may
 * measure rl first.
 */
public interface KeyPositionRule {
    void applyLayout(Context context, RelativeLayout rl, RelativeLayout.LayoutParams lp);

    /**
     * A widget that its rule put at its parent's bottom keeps bound px above it, clear of the bars there (the
     * toolbar's strip, the chat bar); one placed from the top stays where it is.
     */
    static void setBottomBound(View widget, int bound) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) widget.getLayoutParams();
        if (lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0 && lp.bottomMargin != bound) {
            lp.bottomMargin = bound;
            widget.setLayoutParams(lp);
        }
    }
}
