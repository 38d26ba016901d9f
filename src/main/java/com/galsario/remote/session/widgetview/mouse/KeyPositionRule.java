package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Writes placement rules and margins into lp for the view rl; the caller applies lp. It may
 * measure rl first.
 */
public interface KeyPositionRule {
    void applyLayout(Context context, RelativeLayout rl, RelativeLayout.LayoutParams lp);
}
