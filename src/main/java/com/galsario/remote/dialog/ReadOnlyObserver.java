/*
 * Applies the read-only flag from NoteViewModel to a NoteDialogFragment's dialog. For true it sets
 * the view title, makes the text selectable but not editable, hides Cancel and makes OK just
 * dismiss. For false it sets the edit title, restores the saved KeyListener, shows both buttons
 * and makes OK publish a NoteResult. Setting a button's own click listener replaces AlertDialog's
 * built-in handling, so the builder's empty lambdas no longer run and each path calls
 * fragment.dismiss() itself.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.KeyListener;
import android.view.View;

import androidx.lifecycle.Observer;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.StringUtils;

class ReadOnlyObserver implements Observer<Boolean> {
    final NoteDialogFragment fragment;
    /**
     * The EditText's listener from before any read-only change, used to restore editing.
     */
    final KeyListener keyListener;

    ReadOnlyObserver(final NoteDialogFragment fragment, final KeyListener keyListener) {
        this.fragment = fragment;
        this.keyListener = keyListener;
    }

    @Override
    public void onChanged(Boolean readOnly) {
        fragment.logger.trace("readOnly:{}", readOnly);
        if (readOnly != null) {
            // If getDialog() returns null, the mode is not applied until the next value arrives.
            AlertDialog dialog = (AlertDialog) fragment.getDialog();
            if (dialog == null) {
                fragment.logger.warn("dialog is null");
                return;
            }
            dialog.setTitle(readOnly ? AppResources.StringIds.view_note_title : AppResources.StringIds.edit_note_title);
            if (readOnly) {
                if (fragment.binding != null) {
                    fragment.binding.addNoteEdittext.setTextIsSelectable(true);
                    fragment.binding.addNoteEdittext.setKeyListener(null);
                    fragment.binding.addNoteEdittext.setCursorVisible(false);
                    fragment.binding.addNoteEdittext.clearFocus();
                    fragment.binding.addNoteEdittext.setHint("");
                }

                // getButton returns null until the dialog has been shown, hence the null checks on
                // each button.
                View negBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negBtn != null) {
                    negBtn.setVisibility(View.GONE);
                }
                View btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn != null) {
                    // In read-only mode OK closes without publishing any result.
                    btn.setOnClickListener(view -> fragment.dismiss());
                }
            } else {
                if (fragment.binding != null) {
                    // Besides restoring the key listener, this branch also enables the EditText,
                    // sets the cursor visible and requests focus.
                    fragment.binding.addNoteEdittext.setEnabled(true);
                    if (keyListener != null) {
                        fragment.binding.addNoteEdittext.setKeyListener(keyListener);
                    }
                    fragment.binding.addNoteEdittext.setCursorVisible(true);
                    fragment.binding.addNoteEdittext.requestFocus();

                    // The hint appears only for empty text. The read-only branch clears it, so
                    // switching back to edit restores it.
                    if (StringUtils.isEmpty(fragment.binding.addNoteEdittext.getText().toString())) {
                        fragment.binding.addNoteEdittext.setHint(AppResources.StringIds.note_hint);
                    }
                }

                View negBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negBtn != null) {
                    negBtn.setVisibility(View.VISIBLE);
                    negBtn.setOnClickListener(view -> fragment.dismiss());
                }

                View posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (posBtn != null) {
                    posBtn.setVisibility(View.VISIBLE);
                    // OK sends the current text as a NoteResult under NoteDialogFragment.TAG, then
                    // dismisses. Cancel sends nothing.
                    posBtn.setOnClickListener(view -> {
                        NoteDialogFragment.NoteResult result = new NoteDialogFragment.NoteResult(fragment.binding.addNoteEdittext.getText().toString());
                        fragment.getParentFragmentManager().setFragmentResult(NoteDialogFragment.TAG, result.toBundle());
                        fragment.dismiss();
                    });
                }
            }
        }
    }
}
