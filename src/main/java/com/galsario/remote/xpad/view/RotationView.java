/*
 * Container that shows its first child turned a quarter turn counterclockwise. onMeasure and
 * onLayout swap width and height for the child, onLayout also builds drawMatrix and its inverse,
 * onDraw paints the child through drawMatrix in place of normal child drawing, and touches are
 * mapped back through the inverse. A child at index 0 is required; no other child is measured,
 * laid out, drawn or sent touches.
 */
package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Lays out, draws and dispatches touches to its single child rotated by 90 degrees.
 */

public class RotationView extends FrameLayout {

    private final Matrix drawMatrix    = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    public RotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; clearing that flag is needed because the child is
        // painted from onDraw.
        setWillNotDraw(false);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RotationView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View   child    = getChildAt(0);
        // A copy is transformed so the caller's event keeps its own coordinates.
        MotionEvent mapEvent    = MotionEvent.obtain(ev);
        mapEvent.transform(inverseMatrix);
        boolean handled = child.dispatchTouchEvent(mapEvent);
        mapEvent.recycle();
        return handled;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Invalidates the whole view, since the child's dirty rectangle is in unrotated
        // coordinates.
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // the child is drawn rotated in onDraw instead
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View child = getChildAt(0);
        canvas.save();
        canvas.concat(drawMatrix);
        child.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // width and height are swapped for the rotated child
        child.layout(0, 0, b - t, r - l);
        // The matrix rotates then translates, so child point (x, y) lands at (y, height - x): for
        // a 300 by 100 view, the 100 by 300 child's point (100, 0) maps to (0, 0) and (0, 300) to
        // (300, 100).
        drawMatrix.reset();
        drawMatrix.preTranslate(0, getHeight());
        drawMatrix.preRotate(-90);
        drawMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        // Specs are swapped so the child measures against the rotated space, and its measured size
        // is swapped back for this view.
        child.measure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
    }
}
