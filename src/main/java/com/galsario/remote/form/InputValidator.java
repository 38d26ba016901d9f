package com.galsario.remote.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an EditText and validates its text on every change, and once when it is attached.
 * A subclass gives the rule (validate, or isValid, or isNonBlank) and takes the result in one of
 * the callbacks; the screens of the app use different names for the same rule and callback, and
 * each of them is called here.
 */
public abstract class InputValidator<T> implements TextWatcher {
    protected final EditText editText;
    /** The validity of the last pass; null before the first. */
    private Boolean validity;

    public InputValidator(EditText editText) {
        this.editText = editText;
        if (editText != null) {
            editText.addTextChangedListener(this);
            refresh();
        }
    }

    /**
     * Validates the current text again; onValidityChanged hears only a validity other than the last pass's.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        boolean valid = validate((T) (editText == null ? "" : editText.getText().toString()));
        onValidate(valid);
        if (validity == null || validity != valid) {
            validity = valid;
            onValidityChanged(valid);
        }
        onValidationChanged(valid);
        onValidated(valid);
        onErrorsChanged();
    }

    protected boolean validate(T text) {
        return isValid(text);
    }

    protected boolean isValid(T text) {
        return isNonBlank(text);
    }

    protected boolean isNonBlank(T text) {
        return true;
    }

    protected void onValidate(boolean valid) {
    }

    protected void onValidityChanged(boolean valid) {
    }

    protected void onValidationChanged(boolean valid) {
    }

    protected void onValidated(boolean valid) {
    }

    public void onErrorsChanged() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refresh();
    }
}
