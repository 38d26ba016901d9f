/*
 * Collects a PSC string, hashes it with SHA-1 and reports the outcome to the parent fragment
 * manager as a fragment result under TAG_DIALOG. Its arguments travel as one serialized
 * InputPscArgs in the fragment's Bundle; newInstance writes it and onCreateDialog reads it back.
 * Confirming, by the positive button or the Enter key, posts an InputPscResult with confirmed
 * true, removes the dialog and sets the activity-scoped ProgressViewModel to PROGRESSING.
 * Cancelling posts a result with confirmed false and session id 0. The fingerprint option row is
 * shown only for type 1, and then only when the server bean is absent or carries a non-empty
 * fingerprint.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.security.HashUtils;

import resources.AppResourceIds;
import app.ui.binding2.InputPscDialogBinding;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog is used for PSC input.
 */
public class InputPscDialog extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public static final int REQUEST_CODE = 1;
    /**
     * Key for both fragment results, the confirmed one from the positive button and the
     * unconfirmed one from onCancel, so one listener registered under it sees either outcome.
     */
    public static final String TAG_DIALOG = "InputPscDialog";

    /**
     * Stores the args under InputPscArgs' canonical class name, the same key
     * InputPscArgs.fromBundle reads in onCreateDialog.
     */
    public static Fragment newInstance(@NonNull InputPscArgs args) {
        final Fragment fragment = new InputPscDialog();
        final Bundle bundle = new Bundle();
        args.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in onCreateDialog; the button and key listeners read pscInput through it after the
     * dialog is built.
     */
    private InputPscDialogBinding binding;

    private ProgressViewModel viewModel;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        // The view model is scoped to getActivity(), so it outlives this dialog and can receive the
        // PROGRESSING state after the dialog is removed.
        viewModel = new ViewModelProvider(getActivity(), new DialogViewModelFactory()).get(ProgressViewModel.class);
        // The themed context serves both the cloned inflater and the AlertDialog.Builder, so the
        // content view and the dialog frame share one theme.
        Context context = new ContextThemeWrapper(getActivity(), AppResourceIds.Styles.dialog_theme);
        final LayoutInflater inflater = getLayoutInflater().cloneInContext(context);
        binding = InputPscDialogBinding.inflate(inflater, null, false);
        // Hidden first; the type check below sets its final visibility.
        binding.fingerprintOption.setVisibility(View.GONE);
        binding.pscInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );


        binding.pscInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Matching only ACTION_DOWN makes one Enter press click the positive button once,
                // not once more on key up. The cast relies on getDialog() returning the
                // AlertDialog built below. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    final AlertDialog alterDialog = (AlertDialog) getDialog();
                    alterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });

        binding.pscInput.setTypeface(Typeface.SANS_SERIF);
        binding.pscInput.setHintTextColor(Color.GRAY);

        // Reads the InputPscArgs that newInstance placed under its canonical class name.
        final InputPscArgs args = InputPscArgs.fromBundle(getArguments());
        final int type = args.type;
        final long sessionId = args.sessionId;
        final ServerBean serverBean = args.serverBean;
        // Worked cases: type 1 with no server bean shows the row; type 1 with a zero-length
        // fingerprint array hides it; type 1 with a non-empty array shows it; any other type hides
        // it.
        if (type == 1) {
            boolean showFinger = true;
            if (serverBean != null) {
                byte[] fingerprints = serverBean.getFingerprint();
                showFinger = !(fingerprints == null || fingerprints.length == 0);
            }
            binding.fingerprintOption.setVisibility(showFinger ? View.VISIBLE : View.GONE);
        } else {
            binding.fingerprintOption.setVisibility(View.GONE);
        }
        binding.pscInput.setText("");

        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.input_psc_title)
                .setView(binding.getRoot())
                .setPositiveButton(getString(AppResourceIds.Strings.login_failed_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Hides the soft keyboard through the dialog's window token before the
                        // input is read and the dialog removed.
                        InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);
                        // Stays null if hashing throws; the result below is still posted with
                        // confirmed true and a null hash.
                        byte[] passwordHash = null;

                        String inputText = binding.pscInput.getText().toString();

                        try {
                            // getBytes() encodes the text with the platform default charset before
                            // hashing.
                            passwordHash = HashUtils.sha1(inputText.getBytes());
                        } catch (Exception e) {
                            logger.error("sha1 exception:\n", e);
                        }

                        // Carries the session id from the arguments and a null fingerprint flag.
                        final InputPscResult result = new InputPscResult(
                                sessionId,
                                passwordHash,
                                null,
                                true
                        );
                        // The result goes to the parent fragment manager, while the removal below
                        // goes through the activity's support fragment manager.
                        getParentFragmentManager().setFragmentResult(TAG_DIALOG, result.toBundle());

                        // commitAllowingStateLoss lets the removal commit even after the
                        // activity's state has been saved; any exception is logged and the view
                        // model is still updated.
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(InputPscDialog.this).commitAllowingStateLoss();
                        } catch (Exception e) {
                            logger.error("dismiss dialog exception:\n", e);
                        }
                        viewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                    }
                })
                .setNegativeButton(getString(AppResourceIds.Strings.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // cancel() leads to onCancel, which posts the unconfirmed result.
                        dialogInterface.cancel();
                    }
                })
                .create();

        // With cancelable false, back presses and outside touches do not cancel; the negative
        // button still calls cancel() itself.
        setCancelable(args.cancelable);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Moves focus into the input once the dialog is on screen.
                binding.pscInput.requestFocus();
            }
        });
        return dialog;
    }

    /**
     * Posts a result with session id 0, no hash and confirmed false, so a receiver tells
     * cancellation apart by the confirmed flag.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        logger.trace("onCancel");
        final InputPscResult result = new InputPscResult(
                0L,
                null,
                null,
                false
        );
        getParentFragmentManager().setFragmentResult(TAG_DIALOG, result.toBundle());
        super.onCancel(dialog);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface InputPscType {
    }

    /**
     * Immutable launch arguments, serialized whole into the fragment's Bundle.
     */
    public static class InputPscArgs implements Serializable {
        private final long sessionId;
        private final int type;
        private final ServerBean serverBean;
        private final boolean cancelable;

        /**
         * Returns null when the Bundle has no entry under the canonical class name.
         */
        public static InputPscArgs fromBundle(@NonNull Bundle bundle) {
            return (InputPscArgs) bundle.getSerializable(InputPscArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(InputPscArgs.class.getCanonicalName(), this);
        }

        private InputPscArgs(InputPscArgsBuilder builder) {
            this.sessionId = builder.sessionId;
            this.type = builder.type;
            this.serverBean = builder.serverBean;
            this.cancelable = builder.cancelable;
        }

        /**
         * Unset fields keep Java defaults: session id 0, type 0 (fingerprint row hidden), no
         * server bean and cancelable false.
         */
        public static class InputPscArgsBuilder {
            private long sessionId;
            private int type;
            private ServerBean serverBean;
            private boolean cancelable;

            public InputPscArgs build() {
                return new InputPscArgs(this);
            }

            public InputPscArgsBuilder setCancelable(boolean cancelable) {
                this.cancelable = cancelable;
                return this;
            }

            public InputPscArgsBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public InputPscArgsBuilder setServerBean(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            public InputPscArgsBuilder setType(int type) {
                this.type = type;
                return this;
            }
        }
    }

    /**
     * Outcome posted under TAG_DIALOG; both results built here leave fingerprint null.
     */
    public static class InputPscResult implements Serializable {
        public final long sessionId;
        public final byte[] passwordHash;
        public final Boolean fingerprint;
        public final boolean confirmed;


        public InputPscResult(long sessionId, byte[] passwordHash, Boolean fingerprint, boolean confirmed) {
            this.sessionId = sessionId;
            this.passwordHash = passwordHash;
            this.fingerprint = fingerprint;
            this.confirmed = confirmed;
        }

        /**
         * Unpacks a Bundle made by toBundle, which stores the result under this class's canonical
         * name.
         */
        public static InputPscResult fromBundle(@NonNull Bundle bundle){
            return (InputPscResult)bundle.getSerializable(InputPscResult.class.getCanonicalName());
        }

        public Bundle toBundle(){
            final Bundle bundle = new Bundle();
            bundle.putSerializable(InputPscResult.class.getCanonicalName(), this);
            return bundle;
        }
    }
}
