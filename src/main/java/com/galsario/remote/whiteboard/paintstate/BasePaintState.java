/*
 * Holds the paint settings for one brush type: color, stroke width, a dash flag and a scale.
 * Subclasses override tintColor and scaleWidth to turn the stored values into the ones actually
 * drawn and sent, and both applyTo and toPacket go through these hooks. The stroke, touch and
 * preview methods do nothing here, so only brushes that keep strokes override them.
 */
package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import res.R;

import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.whiteboard.WhiteboardConstants;

import java.io.Serializable;

// Base class for state encapsulating
// brush variant, color, thickness, etc
public abstract class BasePaintState implements Serializable {

    private static final long VERSION = 1L;

    private static int defaultStrokeWidth = 1;

    protected int color = R.color.paint_default;

    protected int strokeWidth = defaultStrokeWidth;

    private float scale = 1.0f;

    protected boolean dashed = false;

    // grows the rect by half of delt on each side, clamping left and top at 0
    public static Rect inflateClamped(RectF src, float delt) {
        // A null rect gives null. For example, (1,1,10,10) with delt 4 gives left and top -1,
        // clamped to 0, and right and bottom 12; right and bottom are never clamped, and the int
        // casts truncate.
        if (src == null)
            return null;
        float left   = src.left   - delt / 2;
        float top    = src.top    - delt / 2;
        float right  = src.right  + delt / 2;
        float bottom = src.bottom + delt / 2;

        if (left < 0)
            left = 0;
        if (top < 0)
            top = 0;

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    public static PointF maxPoint(PointF a, PointF b) {
        // Writes the larger coordinates into a and returns it, so the caller's first argument is
        // changed and b is not.
        a.x = (a.x > b.x) ? a.x : b.x;
        a.y = (a.y > b.y) ? a.y : b.y;
        return a;
    }

    public static PointF minPoint(PointF a, PointF b) {
        a.x = (a.x < b.x) ? a.x : b.x;
        a.y = (a.y < b.y) ? a.y : b.y;
        return a;
    }

    // remove all contents painted by the brush
    public void clear() {

    }

    public WhiteboardConstants.PenStyleCmd toPacket() {
        WhiteboardConstants.PenStyleCmd cmd = new WhiteboardConstants.PenStyleCmd();
        cmd.subType = 0;
        cmd.spacing = 0;
        // The wire size is the scaled width, not the raw one, cut down to a short.
        cmd.size = (short) scaleWidth(getStrokeWidth());
        // The four bytes from intToBytes are stored in reverse order in the packet's color field.
        byte[] bytes = ByteUtils.intToBytes(tintColor(getColor()));
        cmd.color[0] = bytes[3];
        cmd.color[1] = bytes[2];
        cmd.color[2] = bytes[1];
        cmd.color[3] = bytes[0];
        return cmd;
    }

    public int tintColor(int color) {
        return color;
    }

    public int scaleWidth(int width) {
        return width;
    }
    public int getColor() { return color; }

    public float getScale() {
        return scale;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isDashed() {
        return dashed;
    }

    // draw all contents painted by the brush
    public void drawStrokes(Canvas canvas) {

    }

    // draw a sample of the brush within the given size
    public abstract void drawShape(Canvas canvas, Paint paint, int width, int height);

    public void setColor(int color) {
        this.color = color;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    // Returns the area painted by this touch event, or null
    public RectF handleTouch(Canvas canvas, Paint paint, MotionEvent event) {
        return null;
    }

    public void drawPreview(Canvas canvas, Paint paint) {
    }

    // apply color, width and dash effect to the paint
    public void applyTo(Paint paint) {
        // A null paint is ignored. The path effect is reset when not dashed, so a reused Paint
        // does not keep a dash from an earlier brush; the dash pattern is 2 on, 4 off.
        if (paint != null) {
            paint.setColor(tintColor(color));
            paint.setStrokeWidth(scaleWidth(strokeWidth));
            if (dashed) {
                paint.setPathEffect(new DashPathEffect(
                        new float[] { 2, 4 } , 0));
            } else {
                paint.setPathEffect(null);
            }
        }
    }
}
