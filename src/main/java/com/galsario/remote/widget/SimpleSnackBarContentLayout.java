/*
 * Lays out a snackbar's message and action text views, which are looked up after XML inflation.
 * Its fade in and fade out animate both views with a theme-resolved interpolator. In onMeasure it
 * chooses between a horizontal row and a vertical stack, using the message's line count and the
 * action's measured width. It then sets the message's vertical padding and measures again if
 * either value changed.
 */
package com.galsario.remote.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.galsario.remote.AppResources;

import material.MaterialResources;

/**
 * Layout for a snack bar's content. This widget shows the message and action, if
 * available.
 */
public class SimpleSnackBarContentLayout extends LinearLayout
        implements BaseTransientBottomBar.ContentViewCallback {

    /**
     * Assigned only in onFinishInflate, so the layout must be inflated from XML before any method
     * here uses these views.
     */
    private TextView messageView;
    private TextView actionView;

    /**
     * Pixels. The default of 0 turns off the width check, so onMeasure then never switches to
     * vertical.
     */
    private int maxInlineActionWidth;
    /**
     * Resolved once from the theme attribute, falling back to FastOutSlowInInterpolator, and used
     * by both the fade-in and the fade-out.
     */
    private final TimeInterpolator interpolator;

    public SimpleSnackBarContentLayout(@NonNull Context context) {
        this(context, null);
    }

    public SimpleSnackBarContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        interpolator = MotionUtils.resolveThemeInterpolator(
                context,
                MaterialResources.attr.contentInterpolator,
                new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
    }

    /**
     * Replaces only top and bottom padding and keeps the horizontal values. Start/end padding is
     * kept when the view uses relative padding, so right-to-left layouts stay mirrored.
     */
    private static void applyVerticalPadding(@NonNull View view, int topPadding, int bottomPadding) {
        if (ViewCompat.isPaddingRelative(view)) {
            ViewCompat.setPaddingRelative(view, ViewCompat.getPaddingStart(view), topPadding, ViewCompat.getPaddingEnd(view), bottomPadding);
        } else {
            view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), bottomPadding);
        }
    }

    /**
     * Sets the orientation and the message view's top and bottom padding, and returns whether
     * anything changed.
     */
    private boolean updateOrientationAndPadding(
            int newOrientation, int messagePaddingTop, int messagePaddingBottom) {
        boolean updated = false;
        int oldOrientation = getOrientation();
        if (newOrientation != oldOrientation) {
            setOrientation(newOrientation);
            updated = true;
        }

        // Padding is compared before it is applied, so an unchanged state returns false and
        // onMeasure skips the second measure pass.
        if (messageView.getPaddingTop() != messagePaddingTop
                || messageView.getPaddingBottom() != messagePaddingBottom) {
            applyVerticalPadding(messageView, messagePaddingTop, messagePaddingBottom);
            updated = true;
        }
        return updated;
    }

    @Override
    public void animateContentIn(int delay, int duration) {
        // Alpha is reset to 0 first so the fade always starts from fully transparent, even if an
        // earlier animation stopped part way.
        messageView.setAlpha(0f);
        messageView
                .animate()
                .alpha(1f)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setStartDelay(delay)
                .start();

        // A hidden action view is not animated.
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

    @Override
    public void animateContentOut(int delay, int duration) {
        // Alpha starts at 1 so the fade-out runs over its full range whatever the current alpha
        // is.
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

    /**
     * When alpha is not exactly 1, the current action text color is layered over the theme's
     * actionBackgroundColor at that alpha. Each call starts from the current color, so repeated
     * calls blend again.
     */
    void setActionTextColorAlpha(float alpha) {
        if (alpha != 1.0f) {
            int color = actionView.getCurrentTextColor();
            color = MaterialColors.layer(MaterialColors.getColor(this, MaterialResources.attr.actionBackgroundColor), color, alpha);
            actionView.setTextColor(color);
        }
    }

    public TextView getActionView() {
        return actionView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = findViewById(AppResources.id.messageId);
        actionView = findViewById(AppResources.id.actionId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass is needed so the message's line layout and the action's measured width
        // exist for the checks below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Already in vertical mode: nothing to change.
        if (getOrientation() == LinearLayout.VERTICAL) {
            // So once vertical, this method never switches the layout back to horizontal.
            return;
        }

        int multiLineVPadding = getResources().getDimensionPixelSize(MaterialResources.dimen.multiLineVerticalPadding);
        int singleLineVPadding = getResources().getDimensionPixelSize(MaterialResources.dimen.singleLineVerticalPadding);

        Layout messageLayout = messageView.getLayout();
        // True when the message spans more than one line, whatever the name suggests. It is false
        // when the message has not been laid out yet.
        boolean textOnSingleLine = messageLayout != null && messageLayout.getLineCount() > 1;

        boolean isLayoutModified;
        // Stacks vertically only when the message is multi-line, a positive max width is set and
        // the action is wider than it. Example: if multi were 24px and single 14px, the message
        // gets top 24 and bottom 10.
        if (textOnSingleLine
                && maxInlineActionWidth > 0
                && actionView.getMeasuredWidth() > maxInlineActionWidth) {
            isLayoutModified =
                    updateOrientationAndPadding(
                            LinearLayout.VERTICAL,
                            multiLineVPadding,
                            multiLineVPadding - singleLineVPadding);
        } else {
            // In a horizontal row, a multi-line message gets the multi-line padding top and
            // bottom, and a single-line message gets the single-line padding.
            int messagePadding = textOnSingleLine ? multiLineVPadding : singleLineVPadding;
            isLayoutModified =
                    updateOrientationAndPadding(
                            LinearLayout.HORIZONTAL, messagePadding, messagePadding);
        }

        if (isLayoutModified) {
            // The layout changed, so measure again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes pixels; 0 or less turns off the switch to the vertical stack.
     */
    public void setMaxInlineActionWidth(int width) {
        this.maxInlineActionWidth = width;
    }
}
