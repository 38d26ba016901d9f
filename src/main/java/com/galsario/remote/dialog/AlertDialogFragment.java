/*
 * Shows a simple alert dialog whose title, message and button labels come from an AlertArgs value.
 * newInstance serializes the AlertArgs into the fragment's argument Bundle, and onCreateDialog
 * reads it back in applyArguments, adding only the parts whose text is not empty. The button click
 * listeners are kept on the fragment rather than in the arguments, so they must be set before the
 * dialog is built. The url and loginSuccess values are not shown in the dialog; callers read them
 * through getUrl and isLoginSuccess once the dialog has been created.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;

public class AlertDialogFragment extends DialogFragment {

    @NonNull
    public static DialogFragment newInstance(@NonNull final AlertArgs arguments) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        final Bundle args = new Bundle();
        arguments.toBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Immutable value built only through AlertArgsBuilder. Any text left unset stays null and
     * loginSuccess stays false, and applyArguments treats a null or empty text as "leave this part
     * out".
     */
    public static class AlertArgs implements Serializable {

        private final String title;
        private final String message;
        private final String url;
        private final String positiveText;
        private final String negativeText;
        private final boolean loginSuccess;

        public static class AlertArgsBuilder {
            private String title;
            private String message;
            private String url;
            private String positiveText;
            private String negativeText;
            private boolean loginSuccess;


            public AlertArgs build() {
                return new AlertArgs(this);
            }

            public AlertArgsBuilder setLoginSuccess(boolean loginSuccess) {
                this.loginSuccess = loginSuccess;
                return this;
            }

            public AlertArgsBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public AlertArgsBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public AlertArgsBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public AlertArgsBuilder setPositiveText(String positiveText) {
                this.positiveText = positiveText;
                return this;
            }

            public AlertArgsBuilder setNegativeText(String negativeText) {
                this.negativeText = negativeText;
                return this;
            }
        }

        public static AlertArgs fromBundle(@NonNull Bundle in) {
            return (AlertArgs) in.getSerializable(AlertArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle out) {
            out.putSerializable(AlertArgs.class.getCanonicalName(), this);
        }

        private AlertArgs(final AlertArgsBuilder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.url = builder.url;
            this.positiveText = builder.positiveText;
            this.negativeText = builder.negativeText;
            this.loginSuccess = builder.loginSuccess;
        }
    }

    /**
     * These listeners live only in memory and are not saved in the arguments, so a fragment
     * recreated by the framework has null listeners unless the caller sets them again before the
     * dialog is built.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Stays null until applyArguments runs from onCreateDialog; until then getUrl returns "" and
     * isLoginSuccess returns false.
     */
    private AlertArgs arguments;

    /**
     * The listener fields are read at this moment, so a listener set after the dialog is built is
     * not attached to its button. A button whose text is null or empty is left off: for example,
     * positiveText "OK" with no negativeText gives a dialog with a single positive button.
     */
    private void applyArguments(final Bundle args, final AlertDialog.Builder builder) {
        if (args == null) {
            return;
        }

        arguments = AlertArgs.fromBundle(args);
        if( arguments == null ) {
            return;
        }
        if (!StringUtils.isEmpty(arguments.title)) {
            builder.setTitle(arguments.title);
        }
        if (!StringUtils.isEmpty(arguments.message)) {
            builder.setMessage(arguments.message);
        }
        if (!StringUtils.isEmpty(arguments.positiveText)) {
            builder.setPositiveButton(arguments.positiveText, positiveListener);
        }
        if (!StringUtils.isEmpty(arguments.negativeText)) {
            builder.setNegativeButton(arguments.negativeText, negativeListener);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        applyArguments(getArguments(), builder);
        return builder.create();
    }

    public boolean isLoginSuccess() {
        return arguments != null? arguments.loginSuccess: false;
    }

    public String getUrl() {
        return arguments != null? arguments.url: "";
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
