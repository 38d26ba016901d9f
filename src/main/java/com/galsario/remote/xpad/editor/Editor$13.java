/*
 * Confirms the editor's cancel dialog by calling Editor.onCancelConfirmed, which clears the
 * canvas, notifies the callback and hides the editor.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class Editor$13 implements DialogInterface.OnClickListener {
    final Editor editor;
    
    Editor$13(Editor editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.onCancelConfirmed();
    }
}
