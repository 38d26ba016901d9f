/*
 * Positions each child by the gravity bit flags in its GravityLayoutParams. Horizontal and
 * vertical placement are decided independently, and only the margin of the edge a child is pinned
 * to is applied. onMeasure measures every child with the parent's own specs before onLayout places
 * them. Every child must carry GravityLayoutParams, because onLayout casts to that type.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class GravityLayout extends ViewGroup {


    public GravityLayout(Context context) {
        super(context);
    }

    public GravityLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GravityLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int n = getChildCount();
        for (int c = 0; c < n; c++) {
            View v = getChildAt(c);
            // A child that has not asked for layout is skipped when the parent's bounds are
            // unchanged.
            if (!v.isLayoutRequested() && !changed) continue;

            final GravityLayoutParams params = (GravityLayoutParams) v.getLayoutParams();
            final int cw = v.getMeasuredWidth();
            final int ch = v.getMeasuredHeight();

            int left = 0;
            int width = cw;
            // Flags are tested in the order LEFT, RIGHT, CENTER_HORIZONTAL, and the first one set
            // wins. With a parent width of 1000, a child width of 200 and a right margin of 20,
            // RIGHT gives a left of 780 and centering gives 400.
            if ((params.gravity & GravityLayoutParams.LEFT) > 0) {
                left = params.leftMargin;
            } else if ((params.gravity & GravityLayoutParams.RIGHT) > 0) {
                width = cw;
                left = getWidth() - cw - params.rightMargin;
            } else if ((params.gravity & GravityLayoutParams.CENTER_HORIZONTAL) > 0) {
                width = cw;
                left = (getWidth() - cw) / 2;
            } else if (v.getMeasuredWidthAndState() > 0) {
                width = getWidth();
            }

            int top = 0;
            int height = ch;
            // Vertical placement follows the same rules, using TOP, BOTTOM and CENTER_VERTICAL
            // with the top and bottom margins.
            if ((params.gravity & GravityLayoutParams.TOP) > 0) {
                height = ch;
                top = params.topMargin;
            } else if ((params.gravity & GravityLayoutParams.BOTTOM) > 0) {
                height = ch;
                top = getHeight() - ch - params.bottomMargin;
            } else if ((params.gravity & GravityLayoutParams.CENTER_VERTICAL) > 0) {
                height = ch;
                top = (getHeight() - ch) / 2;
            } else if (v.getMeasuredHeightAndState() > 0) {
                height = getHeight();
            }

            v.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public static class GravityLayoutParams extends MarginLayoutParams {
        /**
         * Single-bit flags; OR one horizontal flag and one vertical flag together.
         */
        public static final int LEFT = 0x00000001;
        public static final int RIGHT = 0x00000002;
        public static final int CENTER_HORIZONTAL = 0x00000004;
        public static final int TOP = 0x00000008;
        public static final int BOTTOM = 0x00000010;
        public static final int CENTER_VERTICAL = 0x00000020;

        /**
         * Starts at 0 unless copied from another GravityLayoutParams, and a child with no flags
         * fills the parent as described in onLayout.
         */
        public int gravity;

        public GravityLayoutParams(GravityLayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        public GravityLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GravityLayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
