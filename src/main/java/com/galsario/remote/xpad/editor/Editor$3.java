/*
 * Handles touches on the editor's toolbar and canvas by moving focus off the name field, which
 * hides the keyboard through that field's focus listener.
 */
package com.galsario.remote.xpad.editor;

import android.view.MotionEvent;
import android.view.View;

class Editor$3 implements View.OnTouchListener {
    final Editor editor;
    
    Editor$3(Editor editor) {
        this.editor = editor;
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        if (editor.nameEdit.hasFocus()) {
            editor.contentLayout.requestFocus();
        }
        // Returns true in every case, so each touch is consumed here.
        return true;
    }
}
