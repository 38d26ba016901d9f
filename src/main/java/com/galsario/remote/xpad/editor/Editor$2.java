/*
 * Hides the soft keyboard when the watched view loses focus. The editor attaches this listener to
 * its name field.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class Editor$2 implements View.OnFocusChangeListener {
    final Editor editor;
    
    Editor$2(Editor editor) {
        this.editor = editor;
    }
    
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) editor.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the editor's name field, not from the view passed in.
            imm.hideSoftInputFromWindow(editor.nameEdit.getWindowToken(), 0);
        }
    }
}
