/*
 * Builds a floating scroll control: a RelativeLayout holding a WheelView, which is added to the
 * given container and turned into scroll input. Each wheel step becomes a mouse event with flag 9,
 * x 0 and the step as y, sent to the SessionInputListener. The control's place comes from a
 * per-orientation point in the WidgetPositionStore, or from the right edge, centred vertically,
 * when no point is stored. showAt and updateLayout move it, and showAt also saves the new place
 * back. Visibility follows the store's enabled flag in the constructor and in refreshVisibility,
 * while show and hide use fade animations.
 */
package com.galsario.remote.session.widgetview.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollbarPanel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-ScrollbarPanel");

    private final Context context;
    private final RelativeLayout container;

    private final WheelView wheelView;
    private final RelativeLayout panel;
    private final WidgetPositionStore settings;
    private final SessionInputListener inputDispatcher;


    public ScrollbarPanel(Context context,
                          RelativeLayout container,
                          WidgetPositionStore settings,
                          SessionInputListener inputDispatcher) {
        this.context = context;
        this.container = container;
        this.settings = settings;
        this.inputDispatcher = inputDispatcher;

        // The wheel is 30 by 100 dp, centred in a 60 by 120 dp panel, so a band of the panel
        // surrounds it on every side.
        RelativeLayout.LayoutParams scrollBarLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 30), dpToPx(context, 100));
        scrollBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.wheelView = new WheelView(context);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
        // Given in dp and matching the wheel's layout size, so its item count and text width are
        // worked out for the bounds it actually gets.
        wheelView.setItemSize(30, 100);
        // Each step is sent as its own mouse event; the step is in pixels and may be negative.
        wheelView.setChangingListener((wheel, offset) -> inputDispatcher.onMouseEvent(new MouseData.MouseDataBuilder().setFlag(9)
                .setX(0)
                .setY(offset)
                .setEnabled(false)
                .build()));
        RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 60), dpToPx(context, 120));
        // The orientation is read once here, at creation; later orientation changes go through
        // updateLayout.
        WidgetPosition position = this.loadPosition(context.getResources().getConfiguration().orientation);
        if (position == null) {
            panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            panelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // A stored point becomes top and left margins measured from the parent's top-left
            // corner, and the casts drop any fraction.
            panelLayoutParams.topMargin = (int) position.top;
            panelLayoutParams.leftMargin = (int) position.left;
        }

        panel = new RelativeLayout(context);
        panel.addView(wheelView, scrollBarLayoutParams);
        if (settings.isEnabled()) {
            panel.setVisibility(View.VISIBLE);
        } else {
            panel.setVisibility(View.GONE);
        }

        // Touches anywhere on the panel, including the band around the wheel, are forwarded to the
        // wheel and always consumed.
        panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wheelView.dispatchTouchEvent(event);
                return true;
            }
        });

        container.addView(panel, panelLayoutParams);
    }

    /**
     * Rounds half up: 60 dp at density 2.625 is 157.5, and adding 0.5 before truncating gives 158.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    @Nullable
    private WidgetPosition loadPosition(int orientation) {
        Point point;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            point = settings.getLandscapePosition();
        } else {
            point = settings.getPortraitPosition();
        }
        if (point != null) {
            return new WidgetPosition.WidgetViewInfoBuilder(WidgetPosition.ViewType.SCOLLBAR)
                    .setTop(point.x)
                    .setLeft(point.y)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Replacing the params drops the right-edge and vertical-centre rules of the default place.
     * The margins are saved under the orientation of the current configuration, not under any
     * orientation a caller was given.
     */
    private void applyPosition(int topMargin, int leftMargin) {
        RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 60), dpToPx(context, 120));
        panelLayoutParams.topMargin = topMargin;
        panelLayoutParams.leftMargin = leftMargin;
        panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panel.setLayoutParams(panelLayoutParams);

        Point point = new Point(topMargin, leftMargin);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            settings.setLandscapePosition(point);
        } else {
            settings.setPortraitPosition(point);
        }
    }

    /**
     * Hides the panel as a side effect before reporting its stored place; when nothing is stored,
     * top and left are both -1.
     */
    public WidgetPosition getPosition(int orientation) {
        if (this.isShown()) {
            this.hide();
        }
        WidgetPosition position = this.loadPosition(orientation);
        if (position == null) {
            position = new WidgetPosition.WidgetViewInfoBuilder(WidgetPosition.ViewType.SCOLLBAR)
                    .setLeft(-1)
                    .setTop(-1)
                    .build();
        }
        return position;
    }

    /**
     * The animation starts and the view becomes GONE at once. Returns true only when the panel was
     * showing, which View.isShown also requires of its ancestors.
     */
    public boolean hide() {
        Animation mHiddenAction = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        if (this.panel.isShown()) {
            this.panel.startAnimation(mHiddenAction);
            this.panel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public boolean isShown() {
        return this.panel.isShown();
    }

    /**
     * With no stored point, it restores the default right-edge, vertically centred place without
     * saving anything; otherwise applyPosition saves the same point again.
     */
    public void updateLayout(int orientation) {
        WidgetPosition position = this.loadPosition(orientation);
        if (position == null) {
            RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 60), dpToPx(context, 120));
            panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            panelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            panel.setLayoutParams(panelLayoutParams);
        } else {
            this.applyPosition((int) position.top, (int) position.left);
        }
    }

    /**
     * Unlike show and hide, this changes visibility without animation.
     */
    public void refreshVisibility() {
        if (this.settings.isEnabled()) {
            this.panel.setVisibility(View.VISIBLE);
        } else {
            this.panel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the panel only when the store's flag is enabled, but moves it and saves the place
     * either way.
     */
    public void showAt(int topMargin, int leftMargin) {
        if (this.settings.isEnabled()) {
            this.show();
        }
        this.applyPosition(topMargin, leftMargin);
    }

    /**
     * Edits the current params in place and reassigns them, which requests a new layout pass.
     */
    public void setRightMargin(int rightMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.panel.getLayoutParams();
        params.rightMargin = rightMargin;
        panel.setLayoutParams(params);
    }

    /**
     * Does nothing when already showing; an animation failure is logged, and the panel still
     * becomes visible.
     */
    public void show() {
        if (this.isShown()) {
            return;
        }
        try {
            Animation mShowAction = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            mShowAction.setInterpolator(context, android.R.anim.decelerate_interpolator);
            this.panel.startAnimation(mShowAction);
        } catch (Exception ex) {
            LOG.error("startAnimation error: \n", ex);
        }
        this.panel.setVisibility(View.VISIBLE);
    }
}
