/*
 * Draws a filled circle whose diameter comes from the stroke width, on a light grey default that
 * is always made fully opaque.
 */
package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CirclePaintState extends BasePaintState {


    public CirclePaintState() {
        super();
        color = 0xffcccccc;
    }

    @Override
    public int tintColor(int color) {
        // Forces full alpha while keeping the RGB bits.
        return color | 0xff000000;
    }

    @Override
    public int scaleWidth(int width) {
        // For example, stroke width 5 gives 40.
        return width * 2 + 30;
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint, int viewWidth, int viewHeight) {
        int w = scaleWidth(strokeWidth);
        paint.setColor(tintColor(color));
        paint.setStyle(Paint.Style.FILL);
        // The radius is capped by half the smaller view side, using integer division; e.g. a
        // 100x60 view with stroke 5 gives min(50, 30, 20) = 20.
        float radiusInside = Math.min(Math.min((viewWidth / 2), (viewHeight / 2)), w / 2f);
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radiusInside, paint);
    }
}
