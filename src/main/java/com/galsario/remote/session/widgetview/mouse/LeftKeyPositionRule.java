/*
 * Computes the default spot for the left mouse key when no position is stored. It measures the key
 * at its natural size, then fills the given RelativeLayout params according to mode, and the
 * caller passes those params to addView or setLayoutParams.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import resources.AppResourceIds;

import com.galsario.remote.utils.ResourceUtils;

public class LeftKeyPositionRule implements KeyPositionRule {

    /**
     * Selects which placement branch applyLayout uses; 0 is the initial value.
     */
    private int mode = 0;

    @Override
    public void applyLayout(Context context, RelativeLayout rl, RelativeLayout.LayoutParams lp) {
        // With any argument null the params are left untouched, so the caller adds the key with
        // plain wrap-content params.
        if (context == null || rl == null || lp == null) {
            return;
        }
        // Measuring with UNSPECIFIED specs makes getMeasuredWidth and getMeasuredHeight report the
        // key's natural size before layout, and the margins below depend on those values.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl.measure(widthSpec, heightSpec);

        switch (mode) {

            case 0:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Puts the key's right edge one margin left of the window centre: with a 1080 px
                // window, a 200 px key and a 24 px margin, 540 - 200 - 24 = 316.
                lp.leftMargin = ResourceUtils.getWindowWidth(context) / 2
                        - rl.getMeasuredWidth()
                        - (int) context.getResources().getDimension(
                                AppResourceIds.Dimen.mouse_key_margin);
                break;
            case 1:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 2:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                lp.topMargin = ResourceUtils.getWindowHeight(context) / 2
                        - rl.getMeasuredHeight() - ResourceUtils.dpToPxRounded(context,
                        (int) context.getResources().getDimension(
                                AppResourceIds.Dimen.mouse_key_margin));
                break;
            case 4:
                lp.topMargin = ResourceUtils.getWindowHeight(context) / 2
                        - rl.getMeasuredHeight() - ResourceUtils.dpToPxRounded(context,
                        (int) context.getResources().getDimension(
                                AppResourceIds.Dimen.mouse_key_margin));
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
    }
}
