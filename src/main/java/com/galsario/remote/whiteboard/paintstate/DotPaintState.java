/*
 * Draws a centered dot sized from the stroke width, made fully opaque, using whatever style the
 * paint already has.
 */
package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DotPaintState extends BasePaintState {


    public DotPaintState() {
        super();
    }

    @Override
    public int tintColor(int color) {
        return color | 0xff000000;
    }

    @Override
    public int scaleWidth(int width) {
        return width * 2 + 30;
    }

    @Override
    public void drawShape(Canvas canvas, Paint paint, int viewWidth, int viewHeight) {
        int w = scaleWidth(this.strokeWidth);
        paint.setColor(tintColor(color));
        // For example, stroke 10 in an 80x80 view gives scaled width 50 and radius min(40, 40, 25)
        // = 25.
        float radius = Math.min(Math.min((viewWidth / 2), (viewHeight / 2)), w / 2f);
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, paint);
    }
}
