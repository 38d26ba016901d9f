/*
 * Owns one mouse key view inside a container: it creates the key through a factory, places it from
 * the position saved for the current orientation or, failing that, from a KeyPositionRule, and
 * starts it hidden. Showing the key at a point fades it in and saves that point into the
 * WidgetPositionStore for the current orientation, so a later updateLayout or resolveLayout
 * returns it. Stored positions pin the key by top and left margins from the parent's top;
 * rule-based ones may pin it to the bottom, which is the case setBottomBound adjusts.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController {
    private final Logger                                 log = LoggerFactory.getLogger("ST-Trackpad");

    private final Context                                context;
    private final RelativeLayout                         container;
    private final WidgetPositionStore                    pointStore;
    private final WidgetPosition.ViewType keyType;
    private final RelativeLayout                         touchArea;
    /**
     * Created once in the constructor and reused; every method here acts on this view.
     */
    private final MouseKeyView                           keyView;
    private final KeyPositionRule                        positionRule;

    @SuppressLint("ClickableViewAccessibility")
    public TrackpadController(Context context,
                              RelativeLayout container,
                              MouseKeyView.MouseKeyViewFactory factory,
                              WidgetPositionStore pointStore,
                              KeyPositionRule positionRule,
                              WidgetPosition.ViewType keyType) {
        log.trace("");
        this.context = context;
        this.container = container;
        this.pointStore = pointStore;
        this.positionRule = positionRule;
        this.keyType = keyType;
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(-2, -2);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Created before placement because the rule measures the key to compute its margins.
        this.keyView = factory.createView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A saved top and left are used directly as pixel margins from the parent's top edge.
        WidgetPosition position = loadLayoutConfig(context.getResources().getConfiguration().orientation);
        if (position == null) {
            positionRule.applyLayout(context, keyView, params);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = (int) position.top;
            params.leftMargin = (int) position.left;
        }

        touchArea = new RelativeLayout(context);

        // The key starts hidden; showWithFade or showAt makes it visible.
        keyView.setVisibility(View.GONE);
        // Every touch on touchArea is forwarded to the key and consumed.
        touchArea.setOnTouchListener((view, event) -> {
            keyView.dispatchTouchEvent(event);
            return true;
        });

        container.addView(keyView, params);
    }

    @Nullable
    private WidgetPosition loadLayoutConfig(int orientation) {
        // Point x holds the top and y the left, matching how moveTo builds the point.
        Point point = Configuration.ORIENTATION_LANDSCAPE == orientation ?
                pointStore.getLandscapePosition() : pointStore.getPortraitPosition();
        if (point != null) {
            return new WidgetPosition.WidgetViewInfoBuilder(keyType)
                    .setTop(point.x)
                    .setLeft(point.y).build();
        }
        return null;
    }

    private void moveTo(int top, int left) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        params.leftMargin = left;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        keyView.setLayoutParams(params);
        Point point = new Point(top, left);
        // The point is saved under the current configuration's orientation, so a move in landscape
        // leaves the portrait spot unchanged.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pointStore.setLandscapePosition(point);
        } else {
            pointStore.setPortraitPosition(point);
        }
    }

    public ImageView getImageView() {
        return keyView.getImageView();
    }

    public RelativeLayout getKeyView() {
        return keyView;
    }

    /**
     * Hides the key if shown and returns its stored position for the given orientation,
     * or a position of -1/-1 when none is stored
     *
     * @param orientation the orientation for load by
     */
    public WidgetPosition resolveLayout(int orientation) {
        log.trace("");
        if (this.isShown()) {
            hide();
        }

        final WidgetPosition config = loadLayoutConfig(orientation);

        // -1 for both marks that no position is saved.
        return config == null
                ? new WidgetPosition.WidgetViewInfoBuilder(keyType)
                    .setLeft(-1)
                    .setTop(-1)
                    .build()
                : config;
    }

    /**
     * Hides the key with a fade-out; returns whether it was shown
     */
    public boolean hide() {
        log.trace("");
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        // isShown is false if the key or any ancestor is not visible, and in that case nothing
        // changes.
        if (keyView.isShown()) {
            keyView.startAnimation(anim);
            // GONE also frees the key's space in the parent's layout.
            keyView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public boolean isShown() {
        return keyView.isShown();
    }

    /**
     * Applies the stored position for the given orientation, or the default rule when none is stored
     */
    public void updateLayout(int orientation) {
        log.trace("");
        WidgetPosition position = loadLayoutConfig(orientation);
        // With no saved point the rule computes fresh params, which drops any earlier top-aligned
        // placement.
        if (position == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            positionRule.applyLayout(context, keyView, params);
            keyView.setLayoutParams(params);
            return;
        }
        // moveTo also saves the same point back into the store.
        moveTo((int) position.top, (int) position.left);
    }

    /**
     * Takes effect only while the key's params align it to the parent's bottom, that is, after a
     * rule-based placement; stored positions align it to the top.
     */
    public void setBottomBound(int bound) {
        KeyPositionRule.setBottomBound(keyView, bound);
    }

    public void setAlpha(float alpha) {
        keyView.setAlpha(alpha);
    }

    /**
     * Fades in first, then moves, saving top and left as the position for the current orientation.
     */
    public void showAt(int top, int left) {
        log.trace("");
        showWithFade();
        moveTo(top, left);
    }

    public void setVisibility(int mode) {
        keyView.setVisibility(mode);
    }

    public void showWithFade() {
        log.trace("");
        try {
            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            anim.setInterpolator(context, android.R.anim.decelerate_interpolator);
            keyView.startAnimation(anim);
        } catch (Exception e) {
            // A failed animation is only logged; the key is still made visible below.
            log.error("startAnimation error: \n", e);
        }

        keyView.setVisibility(View.VISIBLE);
    }
}
