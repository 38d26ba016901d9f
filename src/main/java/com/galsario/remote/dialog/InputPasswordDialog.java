/*
 * Collects a password in an alert dialog and reports it to the parent fragment manager as a
 * fragment result under TAG. The caller builds an InputPasswordArgs, passes it to newInstance, and
 * onCreateDialog reads it back from the arguments Bundle to set up the view. Confirming hashes the
 * typed text with SHA-1 and sends a PasswordResult with confirmed set to true. It then removes the
 * fragment and sets the activity-scoped ProgressViewModel to PROGRESSING. Cancelling, which only
 * the negative button can do, sends a PasswordResult with confirmed false and no password.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import commonres.R;
import app.ui.binding2.InputFormBinding;

import com.galsario.remote.security.HashUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputPasswordDialog extends DialogFragment {

    public static final String TAG = "InputPasswordDialog";
    public static final int PASSWORD_TYPE_1 = 1;
    public static final int PASSWORD_TYPE_2= 2;
    /**
     * Copied from the arguments in onCreateDialog and echoed in the confirmed result, so the
     * receiver can match the password to the session that asked for it. The cancel result does not
     * use it and sends 0 instead.
     */
    private long sessionId = 0;
    /**
     * Obtained with the activity as the ViewModelProvider owner, so the PROGRESSING state set on
     * confirm reaches any other component that asks the same activity for ProgressViewModel.
     */
    private ProgressViewModel viewModel;

    /**
     * Result payload stored in a Bundle under the class's canonical name. Receivers should check
     * confirmed first: a cancelled result carries sessionId 0 and null password and
     * rememberPassword.
     */
    public static class PasswordResult implements Serializable {
        public final long    sessionId;
        public final byte[]  password;
        /**
         * Boxed so the cancel result can leave it null; a confirmed result always holds the
         * checkbox state.
         */
        public final Boolean rememberPassword;
        public       boolean confirmed;

        public PasswordResult(long sessionId, byte[] password, Boolean rememberPassword, boolean confirmed) {
            this.sessionId = sessionId;
            this.password = password;
            this.rememberPassword = rememberPassword;
            this.confirmed = confirmed;
        }

        /**
         * Bundle.getSerializable returns null when the key is absent, so a Bundle not built by
         * toBundle yields null rather than throwing.
         */
        public static PasswordResult fromBundle(@NonNull Bundle bundle) {
            //noinspection deprecation
            return (PasswordResult) bundle.getSerializable(PasswordResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(PasswordResult.class.getCanonicalName(), this);
            return bundle;
        }
    }
    @Retention(RetentionPolicy.SOURCE)
    @interface InputPasswordMode{}

    public static class InputPasswordArgs implements Serializable {
        private final long sessionIdArg;
        private final int passwordType;
        private final boolean hidePasswordHint;
        private final boolean rememberPassword;

        public static InputPasswordArgs fromBundle(@NonNull Bundle bundle) {
            //noinspection deprecation
            return (InputPasswordArgs) bundle.getSerializable(InputPasswordArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(InputPasswordArgs.class.getCanonicalName(), this);
        }

        private InputPasswordArgs(InputPasswordArgsBuilder builder) {
            this.sessionIdArg = builder.sessionId;
            this.passwordType = builder.passwordType;
            this.hidePasswordHint = builder.hidePasswordHint;
            this.rememberPassword = builder.rememberPassword;
        }


        /**
         * Unset fields keep Java defaults: sessionId 0, passwordType 0 and both flags false. With
         * passwordType 0 the footer stays hidden, because only PASSWORD_TYPE_2 shows it.
         */
        public static class InputPasswordArgsBuilder {
            private long sessionId;
            private int passwordType;
            private boolean hidePasswordHint;
            private boolean rememberPassword;

            public InputPasswordArgs build() {
                return new InputPasswordArgs(this);
            }

            public InputPasswordArgsBuilder setRememberPassword(boolean rememberPassword) {
                this.rememberPassword = rememberPassword;
                return this;
            }

            public InputPasswordArgsBuilder setHidePasswordHint(boolean hidePasswordHint) {
                this.hidePasswordHint = hidePasswordHint;
                return this;
            }

            public InputPasswordArgsBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public InputPasswordArgsBuilder setPasswordType(int passwordType) {
                this.passwordType = passwordType;
                return this;
            }
        }
    }

    private static final Logger         logger  = LoggerFactory.getLogger("ST-View");

    private InputFormBinding viewBinding;

    /**
     * Stores the args in the arguments Bundle so they survive fragment re-creation; onCreateDialog
     * reads them back from there.
     */
    public static Fragment newInstance(@NonNull InputPasswordArgs args) {
        Fragment fragment = new InputPasswordDialog();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");

        viewModel = new ViewModelProvider(getActivity(), new DialogViewModelFactory()).get(ProgressViewModel.class);
        final androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.InputDialogTheme);
        // Cloning the inflater into the themed context makes the inflated form use
        // InputDialogTheme instead of the activity's theme.
        LayoutInflater inflater = getLayoutInflater().cloneInContext(contextThemeWrapper);

        viewBinding = InputFormBinding.inflate(inflater, null, false);
        viewBinding.footerText.setVisibility(View.GONE);

        viewBinding.arrayView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Lets the Enter key confirm like the positive button. Only ACTION_DOWN triggers it, so
        // one key press does not submit twice on key up.
        viewBinding.arrayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AlertDialog dialog = (AlertDialog)getDialog();
                    // performClick returns true when the button's listener ran, which also
                    // consumes the key; any other key returns false and is handled normally.
                    return dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return false;
            }

        });
        viewBinding.arrayView.setTypeface(Typeface.SANS_SERIF);
        viewBinding.arrayView.setHintTextColor(Color.GRAY);

        final InputPasswordArgs args = InputPasswordArgs.fromBundle(getArguments());
        @InputPasswordMode final int passwordType = args.passwordType;
        sessionId = args.sessionIdArg;

        viewBinding.arrayView.setText("");
        // The footer is visible only for PASSWORD_TYPE_2; every other type, including the builder
        // default 0, hides it.
        if ( passwordType == PASSWORD_TYPE_2) {
            viewBinding.footerText.setVisibility(View.VISIBLE);
        } else {
            viewBinding.footerText.setVisibility(View.GONE);
        }

        Dialog dialog = new AlertDialog.Builder(contextThemeWrapper)
                .setView(viewBinding.getRoot())
                .setPositiveButton(getString(R.string.positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Hides the soft keyboard before the dialog goes away, using the dialog
                        // window's token because the keyboard is attached to that window.
                        final InputMethodManager imm =
                                (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);

                        // getBytes uses the platform default charset, so the hash depends on that
                        // encoding for non-ASCII passwords.
                        String password = viewBinding.arrayView.getText().toString();
                        byte[] sha1Ret = null;
                        // If hashing throws, the error is logged and sha1Ret stays null. The
                        // result is still sent with confirmed true, so receivers can get a
                        // confirmed result with a null password.
                        try {
                            sha1Ret = HashUtils.sha1(password.getBytes());
                        } catch (Exception e) {
                            logger.error("sha exception:\n", e);
                        }

                        // The checkbox is read even when hidePasswordHint hid it, so the
                        // rememberPassword value given in the args passes through unchanged.
                        final PasswordResult passwordResult = new PasswordResult(sessionId, sha1Ret, viewBinding.checkInput.isChecked(), true);
                        // The result goes to the parent fragment manager, but the removal below
                        // uses the activity's support fragment manager.
                        getParentFragmentManager().setFragmentResult(TAG, passwordResult.toBundle());

                        try {
                            // commitAllowingStateLoss lets the removal go through even after the
                            // activity has saved its state. Any failure is logged and does not
                            // stop the state change below.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(InputPasswordDialog.this).commitAllowingStateLoss();
                        } catch (Exception e) {
                            logger.error("dismiss dialog exception:\n", e);
                        }
                        viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                    }
                })
                .setNegativeButton(getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling the dialog makes the DialogFragment call onCancel, which
                        // sends the unconfirmed result. Because setCancelable(false) blocks back
                        // and outside taps, this button is the only way to cancel.
                        dialog.cancel();
                    }
                })
                .create();
        setCancelable(false);
        viewBinding.checkInput.setChecked(args.rememberPassword);
        if (args.hidePasswordHint) {
            viewBinding.checkInput.setVisibility(View.GONE);
        }

        // Focus is requested once the dialog is shown, so typing goes straight into the password
        // field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                viewBinding.arrayView.requestFocus();
            }
        });

        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        logger.trace("onCancel");
        {
            // Session 0, null password and null remember flag, with confirmed false, mark the
            // dialog as dismissed without a password.
            final PasswordResult result = new PasswordResult(0, null, null, false);
            getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
        }
        super.onCancel(dialog);
    }
}
