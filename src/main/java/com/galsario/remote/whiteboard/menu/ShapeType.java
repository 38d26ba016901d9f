/*
 * Lists the five shape kinds of the whiteboard shape tool and draws a sample of each on a Canvas,
 * sized from the area given by cx and cy. Each constant's draw delegates to a private helper,
 * reached through super because a constant body is a subclass that does not inherit private
 * methods. Every helper first runs applyPaintStyle, which resets the paint's style, color, width
 * and dash from the IconPaintState, so changes one draw makes to the shared Paint, such as the
 * arrow head's fill, don't leak into the next. Each constant also carries a mutable icon and size.
 */
package com.galsario.remote.whiteboard.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galsario.remote.whiteboard.paintstate.IconPaintState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ShapeType {
    OVAL {
        @Override
        public void draw(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
            super.drawOval(canvas, paint, state, cx, cy);
        }
    },
    RECT {
        @Override
        public void draw(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
            super.drawRect(canvas, paint, state, cx, cy);
        }
    },
    LINE {
        @Override
        public void draw(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
            super.drawLine(canvas, paint, state, cx, cy);
        }
    },
    ARROW {
        @Override
        public void draw(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
            super.drawArrow(canvas, paint, state, cx, cy);
        }
    },
    ICON {
        @Override
        public void draw(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
            super.drawIcon(canvas, paint, state, cx, cy);
        }
    };

    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");

    /**
     * Dashes of 5 on and 5 off, starting 1 unit into the pattern; used for every shape whose state
     * is dashed.
     */
    private static final PathEffect DASH_EFFECT = new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 1.0f);
    /**
     * Set from outside through setIcon and setSize; each constant is a single instance, so a value
     * set once is seen by every user of that constant.
     */
    private Drawable icon;
    private int size;

    /**
     * cx and cy act as width and height: for cx 90 and cy 60, r is min(30, 20) = 20 and the circle
     * is centred at (45, 30); integer division drops fractions for odd sizes.
     */
    private void drawOval(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
        applyPaintStyle(paint, state);
        int r = Math.min(cx / 3, cy / 3);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx / 2, cy / 2, r, paint);
    }

    /**
     * Covers the middle half in each direction: for a 100 by 80 area the corners are (25, 20) and
     * (75, 60).
     */
    private void drawRect(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
        applyPaintStyle(paint, state);
        canvas.drawRect(cx * 0.25f,
                cy * 0.25f,
                cx * 0.75f,
                cy * 0.75f,
                paint);
    }

    /**
     * Runs from the upper right quarter point down to the lower left one.
     */
    private void drawLine(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
        applyPaintStyle(paint, state);
        canvas.drawLine(cx * 0.75f,
                cy * 0.25f,
                cx * 0.25f,
                cy * 0.75f,
                paint);
    }

    /**
     * Draws the same line as drawLine, then a filled triangle at its upper right end sized from
     * the stroke width.
     */
    private void drawArrow(Canvas canvas, Paint paint, IconPaintState state, int cx, int cy) {
        applyPaintStyle(paint, state);
        float x = cx * 0.75f;
        float y = cy * 0.25f;
        canvas.drawLine(x, y, cx * 0.25f, cy * 0.75f, paint);
        // Filled arrow head at the upper end of the line
        float scale = (float) Math.sqrt(2) / 4;
        // The head grows with the stroke: for width 6, len is 16 and ox and oy are about 5.66, and
        // the tip sits a further 18 times scale (about 6.4) right and 27 times scale (about 9.5)
        // up.
        float len = paint.getStrokeWidth() + 10;
        float ox = len * scale;
        float oy = len * scale;
        // Width 1, no dash and FILL make the head a solid triangle even when the line is dashed;
        // the Paint keeps these settings until the next applyPaintStyle.
        paint.setStrokeWidth(1);
        Path path = new Path();
        path.moveTo(x - ox - 1, y - oy + 2);
        path.lineTo(x + ox + scale * 18, y - oy - scale * 27);
        path.lineTo(x + ox + 1, y + oy);
        path.close();
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the icon set on the state's type, scaled to a square whose side is the stroke width
     * and centred: for cx 100 and width 40 the left edge is at 30. The icon must be a
     * BitmapDrawable or the cast fails; with no icon set nothing is drawn.
     */
    private void drawIcon(final Canvas canvas, Paint paint, final IconPaintState state, int cx, int cy) {
        applyPaintStyle(paint, state);
        BitmapDrawable drawable = (BitmapDrawable) state.getType().getIcon();
        if ((null != drawable)) {
            Bitmap iconSource = drawable.getBitmap();
            int iconSize = (int) paint.getStrokeWidth();
            Bitmap scaledIcon = Bitmap.createScaledBitmap(iconSource, iconSize, iconSize, false);
            canvas.drawBitmap(scaledIcon, (cx - iconSize) * 0.5f, (cy - iconSize) * 0.5f, paint);
        }
    }

    /**
     * Color and width pass through the state's tintColor and scaleWidth before they reach the
     * paint.
     */
    private void applyPaintStyle(Paint paint, IconPaintState state) {
        paint.setStyle(Paint.Style.STROKE);
        int color = state.tintColor(state.getColor());
        paint.setColor(color);
        float size = state.scaleWidth(state.getStrokeWidth());
        paint.setStrokeWidth(size);
        if (state.isDashed()) {
            paint.setPathEffect(DASH_EFFECT);
        } else {
            paint.setPathEffect(null);
        }
    }

    public abstract void draw(final Canvas canvas, Paint paint, final IconPaintState state, int cx, int cy);

    public Drawable getIcon() {
        return icon;
    }

    public int getSize() {
        return size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
