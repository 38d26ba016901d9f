/*
 * Asks for a password to unlock the current account and checks it against a stored hash. onCreate
 * restores the UnlockArgs from the arguments and gets a ServerUserViewModel scoped to this
 * fragment. onCreateDialog shows the account name and, once the dialog is shown, replaces the
 * button handlers. OK switches to a progress state and observes the user record for the current
 * server, with this fragment as the Observer; onChanged hashes the typed password and either
 * dismisses the dialog with success or re-enables input and shows an error. The outcome goes to
 * the OnUnlockResultListener: true on success, false on Cancel.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModelFactory;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.utils.HostHashUtils;

import app.ui.binding.UnlockPasswordBinding;

import app.resources4.Res;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockDialogFragment extends DialogFragment implements Observer<User> {
    public static final String FRAGMENT_TAG = "DialogFragmentUnlock";

    private final Logger LOG = LoggerFactory.getLogger("ST-SRS");

    /**
     * Tag under which the progress dialog is added to the parent FragmentManager and later looked
     * up so it can be dismissed.
     */
    private static final String PROGRESS_TAG = "DIALOG_PROGRESS_TAG";
    private static final String FAILED_TAG = "DIALOG_FAILED_TAG";

    private UnlockPasswordBinding binding;

    private UnlockArgs arguments;
    private ServerUserViewModel viewModel;

    /**
     * Last validity reported by the password validator; the Enter key handler reads it.
     */
    private boolean inputValid;

    public interface OnUnlockResultListener {
        void onResult(boolean success);
    }

    /**
     * The builder requires an account: the constructor throws IllegalArgumentException when build
     * is called without one.
     */
    public static class UnlockArgs implements Serializable {
        @NonNull
        private final String account;
        private final String gateway;

        public static class UnlockArgsBuilder {
            private String account;
            private String gateway;

            public UnlockArgsBuilder setAccount(String account) {
                this.account = account;
                return this;
            }


            public UnlockArgs build() {
                return new UnlockArgs(this);
            }

            public UnlockArgsBuilder setGateway(String gateway) {
                this.gateway = gateway;
                return this;
            }
        }

        public static UnlockArgs fromBundle(@NonNull Bundle bundle) {
            return (UnlockArgs) bundle.getSerializable(UnlockArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle out) {
            out.putSerializable(UnlockArgs.class.getCanonicalName(), this);
        }

        private UnlockArgs(final UnlockArgsBuilder builder) {
            this.account = builder.account;
            this.gateway = builder.gateway;
            if( this.account == null ) {
                throw new IllegalArgumentException("account should not be empty");
            }
        }
    }

    @NonNull
    public static DialogFragment newInstance(@NonNull UnlockArgs unlockArgs) {
        final UnlockDialogFragment fragment = new UnlockDialogFragment();
        final Bundle args = new Bundle();
        unlockArgs.toBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shown as a separate fragment under PROGRESS_TAG so it can be found and dismissed by tag.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Dialog dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Any exception from the lookup or the dismiss is logged and ignored, so a caller can ask to
     * dismiss a dialog that is not showing.
     */
    private void dismissDialog(String tag) {
        try {
            final DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    private void finishWithResult(int resultCode) {
        LOG.trace("result:{}", resultCode);
        final Fragment fragment = getTargetFragment();
        if (fragment != null) {
            fragment.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
        dismiss();
    }

    /**
     * Failure, progress and success each set the field's enabled state, its error and the OK
     * button together. An exception from the cast or the button lookup is swallowed so the rest of
     * the state change still happens.
     */
    private void showFailure() {
        binding.unlockPwdEdit.setEnabled(true);
        binding.unlockPwdEdit.setError(getString(AppResources.StringIds.unlock_error));
        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } catch (Exception e) {

        }
        dismissDialog(PROGRESS_TAG);
    }

    /**
     * Locks input so OK cannot be pressed again while the lookup is pending.
     */
    private void showProgress() {
        binding.unlockPwdEdit.setEnabled(false);
        binding.unlockPwdEdit.setError(null);
        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception e) {

        }
        showProgressDialog();
    }

    /**
     * Dismisses the progress dialog, then this dialog, and then reports success.
     */
    private void showSuccess() {
        binding.unlockPwdEdit.setEnabled(false);
        binding.unlockPwdEdit.setError(null);
        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception e) {

        }
        dismissDialog(PROGRESS_TAG);
        dismiss();
        if (resultListener!= null) {
            resultListener.onResult(true);
        }
    }

    private OnUnlockResultListener resultListener;

    public void setResultListener(OnUnlockResultListener listener) {
        this.resultListener = listener;
    }

    private void restoreArguments(@Nullable final Bundle args) {
        if (args == null) {
            return;
        }
        arguments = UnlockArgs.fromBundle(args);
    }

    /**
     * Skips showing a second progress dialog if one is already attached under the tag.
     * executePendingTransactions makes the new fragment findable by tag right away, so a quick
     * repeat call sees it. A failed show, such as one after the host's state has been saved, is
     * only logged.
     */
    private void showProgressDialog() {
        FragmentManager fm = getParentFragmentManager();
        final DialogFragment progressDialog = (DialogFragment) fm.findFragmentByTag(PROGRESS_TAG);
        if (progressDialog != null) {
            LOG.trace("already shown progress dialog");
            return;
        }

        try {
            final DialogFragment dialog = new ProgressDialogFragment();
            dialog.setCancelable(false);
            dialog.show(fm, PROGRESS_TAG);
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArguments(getArguments());
        final ServerUserViewModelFactory factory = new ServerUserViewModelFactory(getContext());
        // The view model is scoped to this fragment, so it is kept in this fragment's
        // ViewModelStore.
        viewModel = new ViewModelProvider(this, factory).get(ServerUserViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        binding = UnlockPasswordBinding.inflate(getLayoutInflater());

        try {
            binding.unlockPwdEdit.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } catch (Exception e) {
        }
        // arguments is filled in onCreate, which the framework calls before onCreateDialog.
        binding.account.setText(arguments.account);

        // The buttons get null listeners here. The real handlers are set later in onShow as the
        // buttons' own click listeners, which replaces the default close-on-press behaviour, so a
        // wrong password leaves the dialog open.
        final Dialog dialog = new AlertDialog.Builder(getActivity(), Res.Color2.dialog_theme)
                .setTitle(getString(AppResources.StringIds.unlock_title))
                .setMessage(getString(AppResources.StringIds.unlock_message))
                .setView(binding.getRoot())
                .setNegativeButton(Res.Style.cancel, null)
                .setPositiveButton(Res.Style.ok, null)
                .create();


        dialog.setOnShowListener(dialog1 -> {

            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                showProgress();

                // The query key comes from the app's current account item: its enterprise, account
                // id and server address are hashed together.
                final AccountItem accountItem = ((RemoteApp) getContext().getApplicationContext()).getAccountItem();
                final String hashedHostPort = HostHashUtils.hashHostPort(accountItem.enterprise, accountItem.accountId, accountItem.serverAddress);

                // Uses this fragment both as the lifecycle owner and as the observer, so each
                // value the query emits runs onChanged.
                viewModel.getLiveByQuery(new SsoQuery(hashedHostPort, false)).observe(this, this);
            });

            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
                dismiss();
                if (resultListener!= null) {
                    resultListener.onResult(false);
                }
            });
        });

        // The validator is not stored anywhere. It enables OK only while the trimmed password is
        // non-empty; for example, "   " keeps OK disabled.
        new InputValidator<String>(binding.unlockPwdEdit.getEditText()) {

            @Override
            protected void onValidityChanged(boolean isValid) {
                inputValid = isValid;
                try {
                    ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(inputValid);
                } catch (Exception e) {
                    LOG.error("Exception:\n", e);
                }
            }

            @Override
            protected boolean validate(String data) {
                return data.trim().length() > 0;
            }
        };

        // Enter on key-up submits through the OK button only when the input is valid and the field
        // is enabled, which is not the case during progress; invalid input just moves focus back
        // to the field. Returning false lets the key event continue to normal handling.
        View.OnKeyListener keyListener = (v, keyCode, event) -> {

            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (!inputValid) {
                    binding.unlockPwdEdit.requestFocus();
                } else if (binding.unlockPwdEdit.isEnabled()) {
                    try {
                        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                        LOG.error("Exception:\n", e);
                    }
                }
            }
            return false;
        };
        binding.unlockPwdEdit.getEditText().setOnKeyListener(keyListener);

        return dialog;
    }

    @Override
    public void onChanged(User user) {

        // The password is trimmed before hashing, so surrounding spaces are not part of it. The
        // SHA-256 hex digest is compared case-insensitively, so either case of hex in the stored
        // value matches. A null user counts as a wrong password.
        final String pwd = binding.unlockPwdEdit.getEditText().getText().toString().trim();
        try {
            // Compare the hash of the entered password with the stored one
            String shaPwd = HashUtils.sha256Hex(pwd.getBytes());
            if (user != null && shaPwd.equalsIgnoreCase(user.getShaPwd())) {
                showSuccess();
            } else {
                showFailure();
            }

        } catch (Exception e) {
            // An exception here is only logged, and the dialog stays in its progress state.
            LOG.error("Exception e:\n", e);
        }
    }
}
