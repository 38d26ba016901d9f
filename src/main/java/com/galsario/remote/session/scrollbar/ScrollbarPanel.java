/*
 * Builds a hidden overlay on the right edge of the main view that holds a vertical WheelView, and
 * turns each wheel change into a native wheel event (type 11) with the vertical amount in the high
 * 16 bits. The constructor adds the wrapper to the given main view, so setRightMargin can be
 * called any time after construction. show and hide switch its visibility using the platform fade
 * animations. Touches anywhere on the wrapper are passed to the wheel and consumed.
 */
package com.galsario.remote.session.scrollbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.widgetview.scrollbar.ChangingListener;
import com.galsario.remote.session.widgetview.scrollbar.WheelView;

public class ScrollbarPanel {
    private Context mContext;
    private RelativeLayout mMainView;
    private RelativeLayout wrapLayout;

    private WheelView mWheelView;
    /**
     * Horizontal scroll is fixed at zero, so the packed value is just vscroll shifted left by 16:
     * vscroll 3 gives 0x00030000, and -1 gives 0xFFFF0000.
     */
    ChangingListener wheelListener = new ChangingListener() {
        @Override
        public void onChanged(WheelView wheel, int vscroll) {
            int hscroll = 0;
            // Vertical scroll in the high word, horizontal scroll in the low word
            int param = (vscroll << 16) | (hscroll & 0xFFFF);
            // 11: wheel event
            JNILib.nativeSendMouseEvent(11, 0, 0, param);
        }
    };

    public ScrollbarPanel(Context context, RelativeLayout mainView) {
        this.mContext = context;
        this.mMainView = mainView;
        // Wheel size is 30 x 100 dp, centered inside the 60 x 120 dp wrapper created below.
        RelativeLayout.LayoutParams layoutVertical = new RelativeLayout.LayoutParams(
                getPixByDP(context, 30),
                getPixByDP(context, 100));
        layoutVertical.addRule(RelativeLayout.CENTER_IN_PARENT);

        mWheelView = new WheelView(context);
        mWheelView.setInterpolator(new AnticipateOvershootInterpolator());
        mWheelView.setItemSize(30, 100);
        mWheelView.setChangingListener(wheelListener);

        wrapLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                getPixByDP(context, 60), getPixByDP(context, 120));
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        // The wrapper is attached before the wheel is added to it, and it starts GONE, so nothing
        // shows until show() is called.
        mMainView.addView(wrapLayout, lp1);
        wrapLayout.addView(mWheelView, layoutVertical);
        wrapLayout.setVisibility(View.GONE);

        wrapLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarding every event makes the whole wrapper, not only the wheel's own bounds,
                // act as a drag surface; returning true keeps the events from reaching views
                // underneath.
                mWheelView.dispatchTouchEvent(event);
                return true;
            }
        });

    }

    public void setRightMargin(int rightMargin) {
        // The cast holds because the constructor added wrapLayout to a RelativeLayout with
        // RelativeLayout.LayoutParams; setting the params again requests a new layout with the
        // margin applied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapLayout.getLayoutParams();
        params.rightMargin = rightMargin;
        wrapLayout.setLayoutParams(params);
    }

    public boolean isShown() {
        // View.isShown is true only when the wrapper and all its ancestors are visible and it is
        // attached to a window.
        return wrapLayout.isShown();
    }

    public void show() {
        Animation fadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        wrapLayout.startAnimation(fadeIn);
        // Calling show while the panel is already visible replays the fade-in.
        wrapLayout.setVisibility(View.VISIBLE);
    }

    public boolean hide() {
        Animation fadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        boolean succ = false;
        // When the panel is already not shown, this returns false without animating, so callers
        // can tell whether this call hid it.
        if (wrapLayout.isShown()) {
            wrapLayout.startAnimation(fadeOut);
            wrapLayout.setVisibility(View.GONE);
            succ = true;
        }
        return succ;
    }

    private int getPixByDP(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.33, 30 dp gives
        // 39.9 + 0.5 = 40.4, which becomes 40.
        return (int) (dp * scale + 0.5f);
    }

}
