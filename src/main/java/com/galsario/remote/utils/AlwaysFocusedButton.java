/*
 * A button that always reports itself as focused, so any code that checks isFocused() sees it as
 * focused; losses of view focus and window focus are dropped before reaching AppCompatButton,
 * while gains pass through.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class AlwaysFocusedButton extends AppCompatButton {

    public AlwaysFocusedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean isFocused, int direction, Rect previouslyFocusedRect) {
        // A focus loss never reaches the superclass, so its unfocus handling does not run.
        if (isFocused) super.onFocusChanged(isFocused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean isFocused) {
        if (isFocused) super.onWindowFocusChanged(isFocused);
    }

    public AlwaysFocusedButton(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
