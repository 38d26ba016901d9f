/*
 * Draws a translucent fill with a 2dp outline over a rectangle given in screen coordinates.
 * setHighlightRect stores the rectangle and requests a redraw, and onDraw shifts the rectangle
 * into this view's own coordinates before drawing it.
 */
package com.galsario.remote.oobe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定義 View，在指定區域繪製半透明填充與描邊
 */
public class OobeGuideMaskView extends View {

    private final Paint fillPaint;
    private final Paint strokePaint;
    /**
     * Held in screen coordinates. It stays empty until setHighlightRect is called, and while it is
     * empty onDraw draws nothing.
     */
    private final RectF highlightRect = new RectF();

    public OobeGuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 半透明填充（EDF3ED，alpha 0x4D）
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#4DEDF3ED"));

        // 綠色描邊 (2dp)
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#64B456"));
        // dp to pixels: at a density of 3.0 the outline is 6px wide.
        strokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!highlightRect.isEmpty()) {
            int[] myLocation = new int[2];
            // The view's screen position is read on every draw. Example: a highlight at left 300,
            // top 500 in a view placed at (0, 100) is drawn at (300, 400).
            getLocationOnScreen(myLocation);

            RectF relativeRect = new RectF(highlightRect);
            relativeRect.offset(-myLocation[0], -myLocation[1]);

            // Fill first and outline second, so the outline is painted on top.
            canvas.drawRect(relativeRect, fillPaint);
            canvas.drawRect(relativeRect, strokePaint);
        }
    }

    /**
     * 設定要高亮的矩形區域，傳入螢幕座標
     *
     * @param screenRect 螢幕座標系統中的矩形位置
     */
    public void setHighlightRect(RectF screenRect) {
        // set copies the four coordinates, so the caller may reuse its RectF afterwards.
        highlightRect.set(screenRect);
        invalidate();
    }
}
