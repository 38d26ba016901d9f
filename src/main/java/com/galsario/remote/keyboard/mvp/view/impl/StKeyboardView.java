package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * A {@link KeyboardView} subclass that measures itself to the width of the Activity's display
 * and, when set, to the height given with {@link #setHeight(int)}.
 */
public class StKeyboardView extends KeyboardView {
    /**
     * Width and height are only stored here; hosts read both back, and height also drives
     * onMeasure.
     */
    private int height;
    private int width;
    private final DisplayMetrics metrics = new DisplayMetrics();

    public StKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * request layout to update the KeyboardView dimension for the new Keyboard object.
     */
    public void relayout() {
        super.requestLayout();
    }

    /**
     * @return the height set with {@link #setHeight(int)}
     */
    public int getAvailableHeight() {
        return height;
    }

    /**
     * @return the width set with {@link #setWidth(int)}
     */
    public int getAvailableWidth() {
        return width;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's context must be an Activity; any other context throws ClassCastException
        // here.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        super.onMeasure(metrics.widthPixels, 0);
        // A height of 0 means none was set, so the size from the superclass measure stays.
        // Otherwise the view takes the full display width and exactly the set height.
        if (height != 0) {
            this.setMeasuredDimension(metrics.widthPixels, height);
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
