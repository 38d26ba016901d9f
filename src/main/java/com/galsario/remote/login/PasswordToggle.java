/*
 * Drives the visibility toggle of a password field inside a TextInputLayout. A click on the end
 * icon runs the current ToggleAction, which works through a ToggleHost that exposes the EditText
 * and lets the action install the next one. setText picks the starting action: non-empty text gets
 * ShowPasswordAction, while an empty field gets HidePasswordAction, which flips between masked and
 * plain on every tap.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.VisibleForTesting;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordToggle {

    private final EditText editText;

    /**
     * Lets an action read the field and swap the current action without a PasswordToggle
     * reference.
     */
    private final ToggleHost host = new ToggleHost() {
        @Override
        public EditText getEditText() {
            return editText;
        }

        @Override
        public void setAction(ToggleAction action) {
            PasswordToggle.this.setAction(action);
        }
    };

    private ToggleAction action;

    public PasswordToggle(EditText editText, TextInputLayout textInputLayout) {
        this.editText = editText;
        // The field starts masked; until setText or setAction runs, action is null and taps do
        // nothing.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        textInputLayout.setEndIconOnClickListener(v -> performToggle());
    }

    public ToggleAction getAction() {
        return action;
    }

    public Editable getText() {
        return editText.getText();
    }

    @VisibleForTesting
    public void performToggle() {
        if (action != null) {
            action.apply(host);
        }
    }

    public void setAction(ToggleAction action) {
        if (this.action != action) {
            this.action = action;
        }
    }

    public void setText(String edit) {
        editText.setText(edit);

        if (!TextUtils.isEmpty(edit)) {
            // Non-empty text is masked again, and the first tap will wipe it rather than reveal
            // it.
            setAction(new ShowPasswordAction());
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {
            setAction(new HidePasswordAction());
        }
    }

    public interface ToggleHost {

        EditText getEditText();

        void setAction(ToggleAction action);
    }

    public static abstract class ToggleAction {

        public void apply(ToggleHost host) {
        }
    }

    public static class ShowPasswordAction extends ToggleAction {
        @Override
        public void apply(ToggleHost host) {

            EditText edit = host.getEditText();
            if (edit == null) {
                return;
            }
            // The existing text is erased before the transformation switches to plain, so text set
            // through setText is never shown; only newly typed input becomes visible.
            edit.setText("");
            edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edit, 0);
            }
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit.setSelection(edit.getText().length());

            // Hands over to HidePasswordAction, so later taps just flip masking without clearing.
            host.setAction(new HidePasswordAction());
        }
    }

    public static class HidePasswordAction extends ToggleAction {
        @Override
        public void apply(ToggleHost host) {
            EditText edit = host.getEditText();
            if (edit == null) {
                return;
            }

            // Compares against the shared HideReturnsTransformationMethod instance: plain becomes
            // masked, anything else becomes plain. Example: right after ShowPasswordAction the
            // field is plain, so the next tap masks it.
            if (edit.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance())) {
                edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Keeps the cursor at the end of the text after each switch.
            edit.setSelection(edit.getText().length());

        }
    }
}
