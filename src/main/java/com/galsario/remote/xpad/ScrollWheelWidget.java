/*
 * Builds a scroll wheel that turns wheel movement into vertical scroll mouse events for the
 * session. The wheel sits centred in a frame that passes every touch on to it. The profile's
 * sensitivity sets how far each wheel step scrolls.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.widgetview.scrollbar.WheelView;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

public class ScrollWheelWidget extends BaseWidget<View, ScrollWheelInfo> {
    private final SessionInputListener inputSink;
    private float sensitivityScale;
    private static final float DEFAULT_SENSITIVITY = 5.0f;
    private static final float SENSITIVITY_DIVISOR = 5.0f;

    public ScrollWheelWidget(SessionInputListener inputSink) {
        this.inputSink = inputSink;
    }

    @Override
    public View createView(ScrollWheelInfo info) {
        final Context context = getHost().getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        // The layout size is given in dp and converted to pixels, while setItemSize below takes
        // the raw values.
        FrameLayout.LayoutParams wheelParams = new FrameLayout.LayoutParams(dpToPx((float) 30.0), dpToPx((float) 100.0));

        wheelParams.gravity = Gravity.CENTER;
        final WheelView wheelView = new WheelView(context);
        wheelView.setWheelBg(resources.getDrawableId(info.getBackgroundUp()));

        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
        wheelView.setItemSize(30, 100);

        // The listener reads sensitivityScale when it fires, so setting the scale after
        // registration is enough. Example: a sensitivity of 10 gives a scale of 2, so position 3
        // sends a y of 6, with x fixed at 0.
        wheelView.setChangingListener((view, pos) -> inputSink.onMouseEvent(new MouseData.MouseDataBuilder()
                .setFlag(9)
                .setX(0.0f).setY(pos * sensitivityScale)
                .setEnabled(false)
                .build()));

        // A zero or negative sensitivity falls back to 5, which gives a scale of 1 after the
        // division.
        if (0 >= info.getSensitivity()) {
            sensitivityScale = DEFAULT_SENSITIVITY;
        } else {
            sensitivityScale = info.getSensitivity();
        }
        sensitivityScale = sensitivityScale / SENSITIVITY_DIVISOR;
        frameLayout.addView(wheelView, wheelParams);
        // Returning true consumes the touch, so touches anywhere in the frame drive the wheel.
        frameLayout.setOnTouchListener((v, event) -> {
            wheelView.dispatchTouchEvent(event);
            return true;
        });
        return frameLayout;
    }
}
