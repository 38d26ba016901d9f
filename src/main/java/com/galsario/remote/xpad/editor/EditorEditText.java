/*
 * Provides a text field for the editor that restricts input with the name filters from
 * `GamepadUtils`, refuses to take part in drag and drop, and gives up focus when Back is pressed.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.galsario.remote.xpad.GamepadUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorEditText extends AppCompatEditText implements
        View.OnKeyListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        // Returning false at drag start tells the framework this view does not want the drag, so
        // it gets none of that drag's later events. Every other drag action goes to the default
        // handling.
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            return false;
        }
        return super.dispatchDragEvent(event);
    }

    public EditorEditText(Context context) {
        this(context, null);
    }

    public EditorEditText(Context context, AttributeSet attrs) {
        // The shorter constructors chain to the three-argument one, so the filters and key
        // listener are set however the view is created.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public EditorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // `setFilters` replaces the whole filter array, including any length filter set from
        // layout attributes.
        setFilters(GamepadUtils.createNameFilters());
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // `onKey` sees both the key down and the key up. Focus is cleared on the first one, so the
        // second finds no focus and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && v.hasFocus()) {
            v.clearFocus();
        }
        // Returning false leaves the key unconsumed, so Back still reaches the default handling
        // after focus is cleared.
        return false;
    }
}
