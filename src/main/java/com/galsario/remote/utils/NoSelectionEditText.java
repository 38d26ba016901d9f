/*
 * Text field that keeps users from selecting text: it reports no selection, ignores selection
 * extension, adds no context menu items and swallows long presses.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;

import androidx.appcompat.widget.AppCompatEditText;

public class NoSelectionEditText extends AppCompatEditText {
    public NoSelectionEditText(Context context) {
        super(context);
    }

    public NoSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public void extendSelection(int index) {
    }

    @Override
    public boolean performLongClick() {
        // Returning true without calling super marks the long press as handled, so the default
        // long-press handling does not run.
        return true;
    }

}
