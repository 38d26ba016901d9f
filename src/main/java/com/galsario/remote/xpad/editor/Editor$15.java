/*
 * Confirms the editor's delete dialog by calling Editor.onDeleteConfirmed, which clears the
 * canvas, reports the delete and hides the editor.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;

class Editor$15 implements DialogInterface.OnClickListener {
    final Editor editor;
    
    Editor$15(Editor editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.onDeleteConfirmed();
    }
}
