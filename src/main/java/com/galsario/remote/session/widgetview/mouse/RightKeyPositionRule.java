/*
 * Default placement for the right mouse key: pinned to the parent's bottom, with its left edge one
 * margin right of the window centre.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import resources.AppResourceIds;

import com.galsario.remote.utils.ResourceUtils;

public class RightKeyPositionRule implements KeyPositionRule {

    private int mode = 0;

    @Override
    public void applyLayout(Context context, RelativeLayout rl, RelativeLayout.LayoutParams lp) {
        if (context == null || rl == null || lp == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl.measure(widthSpec, heightSpec);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With a 1080 px window and a 24 px margin this gives 540 + 24 = 564; getDimension returns
        // pixels as a float, and the cast drops the fraction.
        lp.leftMargin = ResourceUtils.getWindowWidth(context) / 2
                + (int) context.getResources().getDimension(
                        AppResourceIds.Dimen.mouse_key_margin);
    }
}
