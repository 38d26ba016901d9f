/*
 * Handles clicks on the editor's add button by opening the wizard for a new widget.
 */
package com.galsario.remote.xpad.editor;

import android.view.View;

class Editor$5 implements View.OnClickListener {
    final Editor editor;
    
    Editor$5(Editor editor) {
        this.editor =editor;
    }
    
    public void onClick(View v) {
        editor.showNewWizard();
    }
}
