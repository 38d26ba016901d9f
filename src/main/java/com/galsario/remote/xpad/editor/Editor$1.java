/*
 * Saves the profile when the save dialog's positive button is pressed. In modes 1 and 3 it first
 * copies the typed name into the editor's name field, and mode 1 also marks the save as a new
 * profile. It then saves with the thumbnail captured when the dialog opened.
 */
package com.galsario.remote.xpad.editor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

class Editor$1 implements DialogInterface.OnClickListener {
    final Editor editor;
    final int mode;
    final EditText nameText;
    final Bitmap thumbnail;
    
    Editor$1(Editor editor, int mode, EditText text, Bitmap bitmap) {
        this.editor = editor;
        this.mode = mode;
        this.nameText = text;
        this.thumbnail = bitmap;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 1: // save as
            editor.nameEdit.setText(nameText.getText().toString());
            editor.addingProfile = true;
            break;
        case 3: // save with a newly entered name
            editor.nameEdit.setText(nameText.getText().toString());
            break;
        }
        // Mode 2 comes straight here, so the name already in the toolbar field is kept.
        editor.saveProfile(thumbnail);
    }
}
