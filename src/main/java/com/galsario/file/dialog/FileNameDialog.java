/*
 * Shows an alert with a text field for naming a new or renamed file or folder, and keeps its
 * confirm button disabled until the trimmed input passes validation. newInstance stores a
 * serializable Args in the fragment arguments. onCreateDialog reads it, fills and preselects the
 * field, builds the dialog and defers validation to its show listener, while onStart captures the
 * positive button that validation enables or disables. A local NameValidator lambda maps each name
 * to one of the STATE_ codes, and updateButtonState turns that code into the button state and an
 * error label. Confirmation is reported to the Callback, either with the Args item or without it.
 */
package com.galsario.file.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.binding.EditTextBinding;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.pad.v2.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Dialog fragment for file/folder naming operations
 */
public class FileNameDialog extends DialogFragment {

    // Name validation results
    private static final int STATE_OK = 0;
    /**
     * These are the codes returned by the validator. updateButtonState handles all five, and only
     * invalid characters and duplicates produce a visible message.
     */
    private static final int STATE_INVALID_CHARS = 1;
    private static final int STATE_DUPLICATE = 2;
    private static final int STATE_UNCHANGED = 3;
    private static final int STATE_EMPTY = 4;

    /**
     * A single backslash, slash, colon, asterisk, question mark, double quote, less-than,
     * greater-than or pipe anywhere in the name fails it.
     */
    private static final Pattern INVALID_NAME_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");   // Characters not allowed in file/folder names
    private Callback callback;                                                             // Callback interface for dialog interactions
    private EditTextBinding binding;                                                       // View binding for dialog layout
    private Button positiveButton;
    /**
     * A plain field like callback, not saved with the arguments, so a recreated fragment needs
     * both set again.
     */
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Interface for handling user actions in file naming dialog
     */
    public interface Callback {

        /**
         * Called when user confirms with specific file item
         */
        void onConfirm(DialogInterface dialog, int which, FileDescriptor2 item);

        /**
         * Called when user confirms without a file item
         */
        void onClick(DialogInterface dialog, int which);
    }

    /**
     * Specifies the type of file system operation being performed
     */
    public enum OperationType {
        /**
         * Creating a new file/folder (name must be unique)
         */
        CREATE_FILE,

        /**
         * Renaming existing item (the current name is not accepted)
         */
        RENAME_FILE
    }

    /**
     * With source-only retention the annotation cannot be read by reflection at run time, and it
     * declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }

    /**
     * Validates if the provided name contains any restricted characters
     *
     * @param name The name to check for restricted characters
     * @return true if name contains invalid characters, false otherwise
     */
    private boolean hasInvalidChars(String name) {
        // find() succeeds on a match anywhere in the string, so one bad character in a long name
        // is enough; for example, "notes:v2" is rejected.
        return INVALID_NAME_PATTERN.matcher(name).find();
    }

    /**
     * Creates new instance of FileNameDialog with specified arguments
     *
     * @return New DialogFragment instance
     */
    public static DialogFragment newInstance(@NonNull Args args) {
        FileNameDialog dialog = new FileNameDialog();
        Bundle arguments = new Bundle();
        args.writeToBundle(arguments);
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Sets initial text selection in the input field
     *
     * @param editText     EditText to configure selection for
     * @param selectAll    If true, selects entire text, otherwise selects base name without extension
     */
    private void selectName(EditText editText, boolean selectAll) {
        // Example: "photo.jpg" selects "photo". "archive.tar.gz" selects "archive.tar", since the
        // last dot is used. A name without a dot is selected whole. ".profile" has its dot at
        // index 0, giving an empty selection at the start.
        String currentText = editText.getText().toString();
        int endIndex;

        if (selectAll) {
            endIndex = currentText.length();
        } else {
            int extensionIndex = currentText.lastIndexOf(".");

            endIndex = extensionIndex != -1 ? extensionIndex : currentText.length();
        }

        editText.requestFocus();
        editText.setSelection(0, endIndex);
    }

    /**
     * Updates positive button state based on validation result;
     * error messages are only shown after the initial check
     */
    private void updateButtonState(int result, boolean initialCheck) {
        // initialCheck is true only for the call from onShow, so a name that is already invalid
        // when the dialog opens disables the button without showing a message; messages appear
        // from the first edit on.
        switch (result) {
            case STATE_OK:
                positiveButton.setEnabled(true);
                binding.labelText.setText("");
                binding.labelText.setVisibility(View.GONE);
                break;
            case STATE_INVALID_CHARS:
                positiveButton.setEnabled(false);
                binding.labelText.setText(!initialCheck ? getString(R.string.file_name_invalid_chars) : " ");
                binding.labelText.setVisibility(!initialCheck ? View.VISIBLE : View.GONE);
                break;
            case STATE_DUPLICATE:
                positiveButton.setEnabled(false);
                binding.labelText.setText(!initialCheck ? getString(R.string.file_name_exists) : " ");
                binding.labelText.setVisibility(!initialCheck ? View.VISIBLE : View.GONE);
                break;
            // Unchanged and empty names only disable confirmation, with the label cleared and
            // hidden.
            case STATE_UNCHANGED:
            case STATE_EMPTY:
                positiveButton.setEnabled(false);
                binding.labelText.setText("");
                binding.labelText.setVisibility(View.GONE);
                break;
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LayoutInflater inflater = getLayoutInflater();
        Args args = Args.fromBundle(getArguments());

        // Checks run in a fixed order and the first match wins: empty, then invalid characters,
        // then unchanged (rename only), then duplicate. Comparisons ignore case. For a rename of
        // "Report.txt", typing "report.TXT" yields STATE_UNCHANGED. For a create with
        // existingNames ["a.txt"], typing "A.TXT" yields STATE_DUPLICATE.
        NameValidator validator = name -> {
            if (TextUtils.isEmpty(name)) {
                return STATE_EMPTY;
            } else if (hasInvalidChars(name)) {
                return STATE_INVALID_CHARS;
            } else if (name.equalsIgnoreCase(args.initialName) && args.type == OperationType.RENAME_FILE) {
                return STATE_UNCHANGED;
            } else {
                // This linear scan of existingNames repeats on each validation, that is, on every
                // edit.
                for (String existingName : args.existingNames) {
                    if (name.equalsIgnoreCase(existingName)) {
                        return STATE_DUPLICATE;
                    }
                }
                return STATE_OK;
            }
        };

        binding = EditTextBinding.inflate(inflater);
        // setText runs before any TextWatcher is attached, so filling in the initial name does not
        // trigger afterTextChanged.
        binding.inputField.setText(args.initialName);
        selectName(binding.inputField, args.selectFullName);

        // Build and configure the alert dialog
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(args.title)
                .setView(binding.getRoot())
                .setPositiveButton(args.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // Confirming is only possible while the button is enabled, that is,
                            // after the last validation returned STATE_OK. The callback receives
                            // the dialog, which and optionally args.item, but not the typed text.
                            if (args.passSelectedItem) {
                                callback.onConfirm(dialog, which, args.item);
                            } else {
                                callback.onClick(dialog, which);
                            }
                        }
                    }
                })
                .setNegativeButton(args.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .create();

        // updateButtonState dereferences positiveButton, which is only assigned in onStart. For that
        // reason validation waits for the show callback instead of running while the dialog is
        // built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Trimming makes "  a.txt " validate as "a.txt", and makes whitespace-only input
                // validate as empty.
                String name = binding.inputField.getText().toString().trim();
                int result = validator.validate(name);
                updateButtonState(result, true);

                // The watcher is registered here, after the first check, so every later edit
                // revalidates with initialCheck false and error messages become visible.
                binding.inputField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String name = binding.inputField.getText().toString().trim();
                        int result = validator.validate(name);
                        updateButtonState(result, false);
                    }
                });
            }
        });

        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because onCreateDialog always returns the dialog built by AlertDialog.Builder.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * A functional interface, so the validator can be a lambda that captures args; it returns one
     * of the STATE_ codes.
     */
    private interface NameValidator {

        int validate(@Nullable String name);
    }

    /**
     * Serialized as a whole under ARG_KEY, so existingNames and item are serialized with it and
     * must be serializable for that to succeed.
     */
    public static class Args implements Serializable {

        private static final String ARG_KEY = "DATA";

        public final String title;
        public final String positiveText;
        public final String negativeText;
        public final boolean passSelectedItem;
        public final FileDescriptor2 item;
        public final OperationType type;
        public final String initialName;
        public final boolean selectFullName;
        /**
         * Names treated as taken; each is compared case-insensitively with the trimmed input.
         */
        public final List<String> existingNames;

        public static Args fromBundle(@NonNull Bundle bundle) {
            return (Args) bundle.getSerializable(ARG_KEY);
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(ARG_KEY, this);
        }

        private Args(Builder builder) {
            this.title = builder.title;
            this.positiveText = builder.positiveText;
            this.negativeText = builder.negativeText;
            this.passSelectedItem = builder.passSelectedItem;
            this.item = builder.item;
            this.type = builder.type;
            this.initialName = builder.initialName;
            this.selectFullName = builder.selectFullName;
            this.existingNames = builder.existingNames;
        }

        /**
         * Unset fields stay null or false. A type left null behaves like CREATE_FILE in
         * validation, because only RENAME_FILE is tested.
         */
        public static class Builder {

            private String title;
            private String positiveText;
            private String negativeText;
            private boolean passSelectedItem;
            private FileDescriptor2 item;
            private OperationType type;
            private String initialName;
            private boolean selectFullName;
            private List<String> existingNames;

            public Args build() {
                return new Args(this);
            }

            public Builder setSelectFullName(boolean selectFullName) {
                this.selectFullName = selectFullName;
                return this;
            }

            public Builder setItem(FileDescriptor2 item) {
                this.item = item;
                return this;
            }

            public Builder setExistingNames(List<String> existingNames) {
                this.existingNames = existingNames;
                return this;
            }

            public Builder setNegativeText(String negativeText) {
                this.negativeText = negativeText;
                return this;
            }

            public Builder setInitialName(String initialName) {
                this.initialName = initialName;
                return this;
            }

            public Builder setPositiveText(String positiveText) {
                this.positiveText = positiveText;
                return this;
            }

            public Builder setPassSelectedItem(boolean passSelectedItem) {
                this.passSelectedItem = passSelectedItem;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setType(OperationType type) {
                this.type = type;
                return this;
            }
        }
    }
}
