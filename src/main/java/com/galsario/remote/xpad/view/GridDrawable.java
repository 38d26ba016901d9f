/*
 * Drawable that paints a grid of anti-aliased lines in one color across its bounds, spaced by a
 * fixed cell width and height.
 */
package com.galsario.remote.xpad.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GridDrawable extends Drawable {
    private final Paint paint = new Paint();
    /**
     * Must be above zero, or the loop in draw never advances.
     */
    private final int cellWidth;
    private final int cellHeight;

    public GridDrawable(int color, int cellWidth, int cellHeight) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Lines start at the left or top edge and step by the cell size, stopping before the far
        // edge: bounds 0 to 100 with cellWidth 30 draw at 0, 30, 60 and 90.
        Rect b = getBounds();
        // vertical lines
        for (int i = b.left; i < b.right; i += cellWidth) {
            canvas.drawLine(i, b.top, i, b.bottom, paint);
        }
        // horizontal lines
        for (int i = b.top; i < b.bottom; i += cellHeight) {
            canvas.drawLine(b.left, i, b.right, i, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
