/*
 * Floating text label that follows a pointer. It observes positions published as PointF, maps them
 * through the zoom model onto the drawing surface, and moves itself by rewriting its
 * RelativeLayout margins. It also watches its own text, fading out and hiding when the text
 * becomes empty and fading in and showing when it becomes non-empty. setZoomControl must be called
 * before the first non-null position arrives, and setBounds sets the limits that keep the label
 * inside the canvas.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.zoom.ZoomController;
import com.galsario.remote.utils.ResourceUtils;
import zoom.ZoomPoints;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointerLabelView extends AppCompatTextView implements Observer, TextWatcher {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private ZoomController zoomControl;
    /**
     * How far above the pointer the label goes when it would cross the bottom bound; computed once
     * from 40 by ResourceUtils.dpToPxRounded.
     */
    private final int offset;
    /**
     * Both bounds stay 0 until setBounds is called.
     */
    private int boundWidth;
    private int boundHeight;

    /**
     * Starts hidden (GONE) with a half-transparent black background and white text, and registers
     * itself as its own TextWatcher.
     */
    public PointerLabelView(final Context context) {
        super(context);
        this.setBackgroundColor(Color.argb(128, 0, 0, 0));
        this.setTextColor(Color.WHITE);
        this.setPadding(6, 6, 6, 6);
        this.addTextChangedListener(this);
        this.setVisibility(View.GONE);
        offset = ResourceUtils.dpToPxRounded(context, 40);
    }

    /**
     * Create a params for RelativeLayout
     *
     * @return layout params anchored at the top left of the parent
     */
    public static RelativeLayout.LayoutParams getDefaultLayoutParams() {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Only a starting position; update overwrites both margins on every position change.
        lp.topMargin = 160;
        return lp;
    }

    /**
     * Reacts only to a change of visible state: empty text on a shown label fades out and hides
     * it, and non-empty text on a hidden label fades in and shows it. Text changes that leave the
     * state the same do nothing.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        if (TextUtils.isEmpty(s) && isShown()) {
            // will clear
            final Animation an = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_out);
            startAnimation(an);
            setVisibility(GONE);
        } else if (!TextUtils.isEmpty(s) && !isShown()) {
            // will show
            try {
                final Animation an = AnimationUtils.loadAnimation(getContext(),
                        android.R.anim.fade_in);
                an.setInterpolator(getContext(),
                        android.R.anim.decelerate_interpolator);
                startAnimation(an);
            } catch (final Exception e) {
                LOG.error("startAnimation error: \n", e);
            }
            // Shown even when loading or starting the animation failed.
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Used for Zoom
     */
    public void setZoomControl(final ZoomController zoomControl) {
        this.zoomControl = zoomControl;
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // A null position, as sent by PointerPosition.reset, leaves the label where it is.
        if (data == null) {
            return;
        }
        final PointF sourcePoint = (PointF) data;
        final PointF targetPoint = ZoomPoints.toPointF(zoomControl.getModel().mapToSurface(
                sourcePoint.x,
                sourcePoint.y
        ));

        int left = (int) targetPoint.x;
        int top = (int) targetPoint.y;

        // Placed 20 pixels below the point, or offset above it if that would cross boundHeight,
        // e.g. y 100, height 30, bound 120: 120 + 30 > 120, so top becomes 100 minus offset. A
        // label that would cross boundWidth is moved left so that it ends exactly at that bound.
        top += 20;
        if (top + getHeight() > boundHeight) {
            top = (int) targetPoint.y - offset;
        }
        if (left + getWidth() > boundWidth) {
            left = boundWidth - getWidth();
        }

        // The params must be RelativeLayout.LayoutParams, as from getDefaultLayoutParams; the same
        // object is edited and set again so the new margins take effect.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        setLayoutParams(lp);
    }

    /**
     * Set boundaries of canvas
     *
     * @param w width
     * @param h height
     */
    public void setBounds(final int w, final int h) {
        this.boundWidth = w;
        this.boundHeight = h;
    }
}
