/*
 * Shows a confirmation alert whose title, message and button labels come from a serializable Args
 * object stored in the fragment arguments, and forwards the user's choice to callbacks set on the
 * instance. A caller builds Args with Args.Builder, passes it to newInstance, then sets the
 * callback, negative listener and cancel listener before showing the dialog. The positive button
 * calls either onConfirmItem with the stored item or onClick, depending on passSelectedItem. The
 * negative button and cancellation each go to their own listener. Only Args survives recreation,
 * because the listeners live in plain fields that a new fragment instance starts without.
 */
package com.galsario.file.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;

import java.io.Serializable;

/**
 * Confirmation dialog for deleting files or folders
 */
public class FileDeleteDialog extends DialogFragment {

    public static final String FILE_DELETE_DIALOG_TAG = "FileDeleteActionDialog";

    /**
     * These listener fields are not written to the arguments or to saved state, so after the
     * system recreates the fragment they are null and the matching button or cancel does nothing
     * until they are set again.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DeleteCallback callback;

    /**
     * Settings go into the argument bundle, so a recreated fragment rebuilds the same title,
     * message and item in onCreateDialog.
     */
    public static DialogFragment newInstance(@NonNull Args args) {
        FileDeleteDialog dialog = new FileDeleteDialog();
        Bundle arguments = new Bundle();
        args.writeToBundle(arguments);
        dialog.setArguments(arguments);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects arguments set through newInstance, since getArguments() goes straight into
        // fromBundle. The whole dialog is rebuilt from these Args on each creation, including
        // after recreation.
        Args args = Args.fromBundle(getArguments());

        // Build the alert dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.title)
                .setMessage(args.message)
                .setPositiveButton(args.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, confirming just closes the dialog, since
                        // AlertDialog buttons dismiss after their listener returns.
                        if (callback != null) {
                            // passSelectedItem picks the callback form: true sends args.item,
                            // which is null if the builder never set it, and false calls the
                            // item-less onClick.
                            if (args.passSelectedItem) {
                                callback.onConfirmItem(dialog, which, args.item);
                            } else {
                                callback.onClick(dialog, which);
                            }
                        }
                    }
                })
                .setNegativeButton(args.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only notifies; closing is left to AlertDialog's
                        // default dismiss.
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    // Callback setters
    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // onCancel runs for cancellation such as the back button, not for the two button presses,
        // so cancelListener is kept apart from negativeListener.
        super.onCancel(dialog);
        // Notify the cancel listener
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Callback interface for delete operation results
     */
    public interface DeleteCallback {
        /**
         * Called when user confirms deletion of the given item
         */
        void onConfirmItem(DialogInterface dialog, int which, FileDescriptor2 item);

        /**
         * Called when user confirms deletion without a file item
         */
        void onClick(DialogInterface dialog, int which);
    }


    /**
     * Immutable payload stored as one Serializable under ARG_KEY, so item is serialized along with
     * the strings and must itself be serializable for that to succeed.
     */
    public static class Args implements Serializable {

        private static final String ARG_KEY = "DATA";

        public final String title;
        public final String message;
        public final String positiveText;
        public final String negativeText;
        public final boolean passSelectedItem;
        public final FileDescriptor2 item;

        public static Args fromBundle(@NonNull Bundle bundle) {
            // Casts whatever is stored under ARG_KEY; the result is null if the bundle has no
            // entry for that key.
            return (Args) bundle.getSerializable(ARG_KEY);
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(ARG_KEY, this);
        }

        private Args(Builder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.positiveText = builder.positiveText;
            this.negativeText = builder.negativeText;
            this.passSelectedItem = builder.passSelectedItem;
            this.item = builder.item;
        }

        /**
         * Fields left unset stay null, and passSelectedItem stays false, so build() accepts any
         * subset of setters.
         */
        public static class Builder {

            private String title;
            private String message;
            private String positiveText;
            private String negativeText;
            private boolean passSelectedItem;
            private FileDescriptor2 item;

            public Args build() {
                return new Args(this);
            }

            public Builder setItem(FileDescriptor2 item) {
                this.item = item;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setNegativeText(String negativeText) {
                this.negativeText = negativeText;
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
        }
    }
}
