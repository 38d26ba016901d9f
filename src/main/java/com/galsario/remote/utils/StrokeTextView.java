/*
 * Draws outlined text by stacking two text views: a second TextView with a stroked paint is drawn
 * first, then this view's normal filled text on top. The overlay is kept in step with this view:
 * it copies the text while measuring, is measured with the same specs, laid out with the same
 * bounds and given the same layout params. Each constructor builds the overlay before calling
 * applyStrokeStyle, which needs it to exist.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import resources.AppResourceIds;

public class StrokeTextView extends AppCompatTextView {
    public TextView textOverlay = null;
    public StrokeTextView(Context context) {
        super(context);
        // Built from the context alone, so unlike the other constructors the overlay starts with
        // default text attributes.
        textOverlay =new TextView(context);
        applyStrokeStyle();
    }
    @Override
    protected void onDraw(Canvas canvas){
        // Drawing the outline before super.onDraw puts the fill on top, so the stroke shows around
        // the glyph edges.
        textOverlay.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed,
                            int left, int top ,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textOverlay.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec,
                              int heightMeasureSpec) {
        CharSequence txt = textOverlay.getText();
        // If the outline text is missing or differs from our current text
        if (txt == null || !txt.equals(getText())) {
            // Set the text and request a redraw
            textOverlay.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring the overlay with the same specs keeps its size equal to this view's.
        textOverlay.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams (ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textOverlay.setLayoutParams(params);
    }

    public void applyStrokeStyle(){
        Paint textPaint = textOverlay.getPaint();

        // Width is in pixels; STROKE paints only the glyph outlines, not their interiors.
        textPaint.setStrokeWidth(4);
        textPaint.setStyle(Paint.Style.STROKE); // textPaint is an instance of Paint

        textOverlay.setTextColor(getResources().getColor(AppResourceIds.String.G0));

        // Runs after the superclass constructor, so this view's gravity from attrs is already set
        // and the outline lines up with the fill.
        textOverlay.setGravity(getGravity());
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same attrs as this view, so text size, typeface and padding match the fill.
        textOverlay = new TextView(context, attrs);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textOverlay = new TextView(context, attrs, defStyle);
        applyStrokeStyle();
    }
}
