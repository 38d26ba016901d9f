/*
 * Lays out a snackbar's message and action text views and fades them in or out when the bar shows
 * or hides. Both text views are looked up by id in onFinishInflate, so the layout must be inflated
 * from XML with those ids before any other method uses them. onMeasure chooses between a
 * horizontal row and a vertical stack, with matching message padding, from whether the message
 * wraps and the action is wider than maxInlineActionWidth, and measures a second time only when
 * that choice changed something.
 */
package com.galsario.file.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import fileresources.R;

public class SimpleSnackBarContentLayout extends LinearLayout implements BaseTransientBottomBar.ContentViewCallback
{
    private TextView messageView;
    private TextView actionView;

    /**
     * Taken from the theme's emphasized easing attribute, falling back to a fast-out-slow-in
     * interpolator; every fade uses it.
     */
    private final TimeInterpolator interpolator;
    /**
     * Zero by default, which turns off the switch to the vertical layout until
     * setMaxInlineActionWidth gives a positive width.
     */
    private int maxInlineActionWidth;

    public SimpleSnackBarContentLayout(@NonNull Context context)
    {
        this(context, null);
    }

    public SimpleSnackBarContentLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.interpolator = MotionUtils.resolveThemeInterpolator(context,
                com.google.android.material.R.attr.motionEasingEmphasizedInterpolator,
                new FastOutSlowInInterpolator());
    }

    /**
     * Only top and bottom padding change; start and end are kept in relative mode, left and right
     * otherwise.
     */
    private static void updatePadding(@NonNull View view, int paddingTop, int paddingBottom)
    {
        if (ViewCompat.isPaddingRelative(view)) {
            ViewCompat.setPaddingRelative(
                    view,
                    ViewCompat.getPaddingStart(view),
                    paddingTop,
                    ViewCompat.getPaddingEnd(view),
                    paddingBottom);
        } else {
            view.setPadding(
                    view.getPaddingLeft(), paddingTop, view.getPaddingRight(), paddingBottom);
        }
    }

    /**
     * Returns true if the orientation or the message padding had to change, which tells onMeasure
     * to measure again.
     */
    private boolean applyLayout(int orientation, int messagePadTop, int messagePadBottom)
    {
        boolean changed = false;
        if (orientation != getOrientation()) {
            setOrientation(orientation);
            changed = true;
        }
        if (messageView.getPaddingTop() != messagePadTop
                || messageView.getPaddingBottom() != messagePadBottom) {
            updatePadding(messageView, messagePadTop, messagePadBottom);
            changed = true;
        }
        return changed;
    }

    /**
     * Called when the view will be animated in.
     */
    @Override
    public void animateContentIn(int delay, int duration)
    {
        messageView.setAlpha(0f);
        messageView
                .animate()
                .alpha(1f)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setStartDelay(delay)
                .start();

        // A hidden action is skipped, so its alpha is left alone.
        if (actionView.getVisibility() == VISIBLE) {
            actionView.setAlpha(0f);
            actionView
                    .animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setInterpolator(interpolator)
                    .setStartDelay(delay)
                    .start();
        }
    }

    /**
     * Called when the view will be animated out.
     */
    @Override
    public void animateContentOut(int delay, int duration)
    {
        messageView.setAlpha(1f);
        messageView
                .animate()
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setStartDelay(delay)
                .start();

        if (actionView.getVisibility() == VISIBLE) {
            actionView.setAlpha(1f);
            actionView
                    .animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setInterpolator(interpolator)
                    .setStartDelay(delay)
                    .start();
        }
    }

    void applyContentAlpha(float alpha)
    {
        // At full alpha the color is left as is; otherwise the current action text color is
        // layered over the theme's surface color with that alpha, so 0 yields the surface color
        // and values between blend the two.
        if (alpha != 1f) {
            int colorOver = actionView.getCurrentTextColor();
            int colorDefault = MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface);
            int colorValue = MaterialColors.layer(colorDefault, colorOver, alpha);
            actionView.setTextColor(colorValue);
        }
    }

    public TextView getActionView()
    {
        return actionView;
    }

    public TextView getMessageView()
    {
        return messageView;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        messageView = (TextView) findViewById(R.id.snackbar_text);
        actionView = (TextView) findViewById(R.id.snackbar_action);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // While the orientation is vertical, as it is after a switch, this block is skipped, so
        // nothing here turns it back to horizontal.
        if (getOrientation() != LinearLayout.VERTICAL) {
            int multiLineVPadding = getResources().getDimensionPixelSize(
                    com.google.android.material.R.dimen.design_snackbar_padding_vertical_2lines);
            int singleLineVPadding = getResources().getDimensionPixelSize(
                    com.google.android.material.R.dimen.design_snackbar_padding_vertical);

            // Do our best to detect whether content requires two lines in phone landscape or not.
            Layout messageLayout = messageView.getLayout();
            // The text layout is null before the message has been laid out, and that case counts
            // as single line.
            boolean isMultiLine = messageLayout != null && messageLayout.getLineCount() > 1;

            boolean remeasure = false;
            if (isMultiLine
                    && maxInlineActionWidth > 0
                    && actionView.getMeasuredWidth() > maxInlineActionWidth) {
                // The vertical stack gets the two-line padding on top and the difference below;
                // with, say, 24 px and 14 px the message gets 24 on top and 10 below.
                if (applyLayout(LinearLayout.VERTICAL, multiLineVPadding, multiLineVPadding - singleLineVPadding)) {
                    remeasure = true;
                }
            } else {
                // Otherwise the row stays horizontal with equal top and bottom padding, the
                // two-line value when the message wraps.
                int messagePadding = isMultiLine ? multiLineVPadding : singleLineVPadding;
                if (applyLayout(LinearLayout.HORIZONTAL, messagePadding, messagePadding)) {
                    remeasure = true;
                }
            }

            if (remeasure) {
                // The first pass measured with the old orientation and padding, so a second pass
                // is needed for the new ones to take effect.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void setMaxInlineActionWidth(int width) {
        this.maxInlineActionWidth = width;
    }
}
