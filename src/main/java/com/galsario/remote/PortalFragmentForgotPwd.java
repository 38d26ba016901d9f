/*
 * Runs the screen where a user asks for a password reset by email address. The email field is
 * checked by an inline validator that shows format errors and enables the submit button only for a
 * well-formed address. A button click, the Enter key or the proxy-authorization dialog sends a
 * request to a fragment-scoped ResetPwViewModel. Each result that view model emits comes back
 * through onChanged, which shows a progress dialog, an error dialog, the proxy dialog or a success
 * dialog. Every dialog is looked up by tag in the parent FragmentManager, so an existing one is
 * reused instead of stacked.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.resetpw.LoginOption;
import com.galsario.remote.resetpw.ResetPwArgument;
import com.galsario.remote.resetpw.ResetPwResult;
import com.galsario.remote.resetpw.ResetPwViewModelFactory;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.RegexUtils;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.ForgotPasswordBinding;
import shared.SharedResources;
import viewmodel.ResetPwViewModel;

import java.security.cert.X509Certificate;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the observer of the view model's results, so onChanged is the single entry
 * point for every LOADING, CANCEL, ERROR or SUCCESS emission.
 */
public class PortalFragmentForgotPwd extends Fragment implements Observer<Resource<ResetPwResult>> {
    /*
     * Constants
     */
    private static final String FAILED_DIALOG_TAG = "forgot_pwd_failed_dialog";
    /**
     * Dialog tags are the keys used with findFragmentByTag, so the same string both creates a
     * dialog and finds it again after the fragment or activity is recreated.
     */
    private static final String CONFIRM_DIALOG_TAG = "confirm_dialog";
    private static final String PROGRESS_DIALOG_TAG = "ProgressDialogFragment";
    private static final String PROXY_AUTH_DIALOG_TAG = "ProxyAuthorizationDialogFragment";
    /**
     * Argument key read in onCreateView; when it maps to a non-empty string, that address is
     * placed in the email field before the view is returned.
     */
    public static final String EMAIL_KEY = "email";

    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    private ForgotPasswordBinding binding;

    private ResetPwViewModel viewModel;

    /**
     * Written by the validator on every validate call and read by the Enter-key listener, so Enter
     * submits only while the last checked text passed.
     */
    private boolean emailValid = false;

    /**
     * A tag with no matching fragment is a no-op; any exception, such as getParentFragmentManager
     * throwing while the fragment is not attached, is only logged at trace level.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            log.trace("dismissDialog exception:\n", e);
        }
    }

    private void popFragment() {
        try {
            getParentFragmentManager().popBackStack();
        } catch (Exception e) {
            log.warn("dismissFrag exception:\n", e);
        }
    }

    @UiThread
    private void dismissProgress() {
        dismissDialog(PROGRESS_DIALOG_TAG);
    }


    /**
     * Replays a click on the submit button, so confirming the proxy dialog resends the request
     * with whatever email text is in the field at that moment.
     */
    private final DialogInterface.OnClickListener submitClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    binding.forgotBtn.performClick();
                }
            };

    /**
     * A non-empty resource message takes precedence and is shown as is; otherwise the result code
     * picks the reaction. Null data shows nothing. For example, code 2 opens the proxy dialog,
     * codes 4 to 6 pass the result's certificates on, and an unlisted code with message "Denied"
     * and error code "E1" shows "Denied(E1)".
     */
    private void handleResetResult(Resource<ResetPwResult> resource) {
        if (!StringUtils.isEmpty(resource.message)) {
            showErrorDialog("", resource.message);
            return;
        }

        BaseResult resetResult = resource.data;
        if (resetResult == null) {
            return;
        }
        switch (resetResult.code) {
            case 2:
                showProxyAuthDialog();
                break;

            case 100:
                showErrorDialog("", getString(AppResources.StringIds.W6));
                break;

            case 4:
            case 5:
            case 6:
                handleCertificates(resetResult.getCertificates());
                break;

            default:
                showErrorDialog("",
                                resetResult.getMessage() + "(" + resetResult.getErrorCode() + ")");
                break;
        }
    }

    @UiThread
    private void handleCertificates(X509Certificate[] certs) {
        // Certificate problems are not handled on this screen.
    }

    /**
     * Only acts after recreation, when the FragmentManager may have restored a proxy dialog by
     * tag; attaching submitClickListener again keeps its button wired to this fragment's submit.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        log.trace("");
        if (savedInstanceState == null) {
            return;
        }
        final FragmentManager fManager = getParentFragmentManager();

        DialogFragment dialog;
        dialog = (DialogFragment) fManager
                .findFragmentByTag(PROXY_AUTH_DIALOG_TAG);
        if (dialog != null) {
            ProxyAuthDialogFragment proxyDialog = (ProxyAuthDialogFragment) dialog;
            proxyDialog.setClickListener(submitClickListener);
        }
    }

    /**
     * Does nothing when getActivity() is null. The positive button closes the dialog and pops this screen.
     */
    private void showResetSuccessDialog() {
        if (getActivity() == null) {
            return;
        }
        try {
            // The confirmation is created only when no dialog with CONFIRM_DIALOG_TAG exists, so a
            // repeated SUCCESS does not stack a second copy.
            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(CONFIRM_DIALOG_TAG);
            if (dialog == null) {
                new CommonDialog.Builder()
                                .setTitle(getString(AppResources.StringIds.J6))
                                .setMessage(getString(AppResources.StringIds.I6))
                                .setCancelable(true)
                                .setLinkify(false)
                                .setPositiveButton(getString(SharedResources.Strings.G1),
                                                   new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(
                                                               DialogInterface dialog,
                                                               int id) {
                                                           dismissDialog(CONFIRM_DIALOG_TAG);
                                                           closeScreen();
                                                       }
                                                   })
                                .create()
                                .show(getParentFragmentManager(), CONFIRM_DIALOG_TAG);

                // show() only schedules a transaction, so running it now makes the dialog findable
                // by tag straight away and a quick second call sees it.
                fManager.executePendingTransactions();
            }

        } catch (Exception e) {
            log.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * ERR_NONE is the validator's starting state; validate moves it to ERR_TOO_SHORT,
     * ERR_BAD_FORMAT or ERR_OK, and each state maps to one error-text and button setting.
     */
    enum EmailError {
        ERR_NONE,
        ERR_TOO_SHORT,
        ERR_BAD_FORMAT,
        ERR_OK
    }

    @UiThread
    private void closeScreen() {
        popFragment();
    }

    @UiThread
    private void showErrorDialog(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        try {
            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(FAILED_DIALOG_TAG);
            // An error dialog that is already showing gets the new title and message instead of a
            // second dialog being opened on top.
            if (dialog != null) {
                ((CommonDialog) dialog).setTitle(title);
                ((CommonDialog) dialog).setMessage(message);
            } else {
                new CommonDialog.Builder()
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(true)
                                .setLinkify(true)
                                .create()
                                .show(getParentFragmentManager(), FAILED_DIALOG_TAG);

                fManager.executePendingTransactions();
            }

        } catch (Exception e) {
            log.error("showFailedDialog exception:\n", e);
        }
    }

    @UiThread
    private void showProgressDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        try {

            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(PROGRESS_DIALOG_TAG);
            // A progress dialog already present under its tag, for example after recreation, is
            // left in place rather than shown twice.
            if (dialog != null) {
                log.trace("still show, go skip");
            } else {
                ProgressDialogFragment progFrag = ProgressDialogFragment.newInstance(new ProgressDialogFragment.ProgressInfo.ProgressInfoBuilder()
                        .setMessage(getString(AppResources.StringIds.ba))
                        .setCancelable(false)
                        .build());
                progFrag.show(fManager, PROGRESS_DIALOG_TAG);
                fManager.executePendingTransactions();
            }

        } catch (Exception e) {
            log.error("showProgressDialog exception:\n", e);
        }
    }

    @UiThread
    private void showProxyAuthDialog() {
        try {
            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(PROXY_AUTH_DIALOG_TAG);
            if (dialog != null) {
                log.warn("Fragment TAG:{} still in showing, skip", PROXY_AUTH_DIALOG_TAG);
            } else {
                ProxyAuthDialogFragment proxyDialog = new ProxyAuthDialogFragment();
                proxyDialog.setClickListener(submitClickListener);
                proxyDialog.show(fManager, PROXY_AUTH_DIALOG_TAG);
            }

        } catch (Exception e) {
            log.error("Show ProxyDialog exception:\n", e);
        }
    }

    /**
     * Sets both enabled and clickable so the button neither looks active nor takes a tap while
     * disabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        binding.forgotBtn.setEnabled(enabled);
        binding.forgotBtn.setClickable(enabled);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
        // Needs an attached activity whose Application is RemoteApp; the account manager and
        // executor it exposes are handed to the view model factory.
        RemoteApp application = (RemoteApp) getActivity().getApplication();
        // Passing this as the owner scopes the view model to this fragment, so a request in flight
        // survives configuration changes but is not shared with other screens.
        viewModel = new ViewModelProvider(
                this,
                new ResetPwViewModelFactory(
                        application.getAccountManager(),
                        application.getExecutor())).get(ResetPwViewModel.class);

        if (savedInstanceState != null) {
            restoreDialogListeners(savedInstanceState);
        }
        // Observation is tied to the fragment's own lifecycle, not the view's, so results are
        // delivered for as long as the fragment is started.
        viewModel.resultLiveData.observe(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        binding = ForgotPasswordBinding.inflate(inflater);

        binding.progress.setVisibility(View.GONE);
        // Submit starts disabled and is enabled only when the validator reaches ERR_OK.
        setSubmitEnabled(false);

        binding.forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.trace("");
                // Clicks can be replayed from dialogs or the Enter key, so a missing getActivity() aborts
                // before any system service or view model call.
                if (getActivity() == null) {
                    log.warn("Activity had detached");
                    return;
                }
                //hide keyboard
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before any dialog appears, whether the click came from a
                // tap, Enter or a dialog replay.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //check network
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    // The global-lookup flag comes from app preferences, so the request follows
                    // the current app settings.
                    AppPreferences prefs = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

                    LoginOption option = new LoginOption.LoginOptionBuilder()
                            .setGlobalLookUp(prefs.isGlobalLookupSupported())
                            .setLookUpVersion("3.8.0.0")
                            .build();
                    //get email address
                    AccountItem account = new AccountItem.Builder()
                            .withAccountId(binding.emailLayout.getEditText().getText().toString()
                                                   .trim().toLowerCase(Locale.US))
                            .withEnterprise(false)
                            .build();
                    ResetPwArgument pwArgument = new ResetPwArgument.ResetPwArgumentBuilder()
                            .setAccount(account)
                            .setOption(option)
                            .build();

                    // Only queues the request; its progress and result come back asynchronously
                    // through onChanged.
                    viewModel.submitResetPw(pwArgument);
                } else {
                    log.warn("network is not available, abort reset password");
                    // With no network the request is never built and the user gets an error dialog
                    // instead.
                    showErrorDialog(
                            getString(AppResources.StringIds.p6),
                            getString(AppResources.StringIds.Z5));
                }
            }
        });
        // The anonymous validator keeps its own currentError and pushes UI changes through
        // setErrorState; onValidityChanged is left empty because validate already sets emailValid
        // and the button.
        new InputValidator<String>(binding.emailLayout.getEditText()) {
            private EmailError currentError = EmailError.ERR_NONE;

            // Empty input hides the error text but keeps submit disabled, a bad format shows the
            // error text, and only ERR_OK enables submit.
            private void updateErrorUi() {
                log.trace("err:{}", currentError);
                switch (currentError) {
                    case ERR_TOO_SHORT: {
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(false);
                        break;
                    }

                    case ERR_BAD_FORMAT: {
                        binding.emailLayout.setError(getString(
                                AppResources.StringIds.L6));
                        setSubmitEnabled(false);
                        break;
                    }

                    case ERR_OK: {
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(true);
                        break;
                    }

                    default: {
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(false);
                    }
                }
            }

            // Redraws only when the state changes, so typing that keeps the same verdict does not
            // reset the error text or the button again.
            private void setErrorState(EmailError newError) {
                if (currentError != newError) {
                    currentError = newError;
                    updateErrorUi();
                }
            }

            @Override
            protected void onValidityChanged(boolean isValid) {
            }

            @Override
            protected boolean validate(@Nullable String val) {
                // Cleared first so that every failing branch below leaves emailValid false.
                emailValid = false;
                if (val == null) {
                    setErrorState(EmailError.ERR_TOO_SHORT);
                    return false;
                } else {
                    String trimVal = val.trim();
                    // Whitespace-only input such as "   " counts as too short, not as a bad
                    // format.
                    if (trimVal.length() == 0) {
                        setErrorState(EmailError.ERR_TOO_SHORT);
                        return false;
                    }
                    // The trimmed text is what is checked, matching the trimmed address the click
                    // handler sends.
                    if (!RegexUtils.isStrictEmail(trimVal)) {
                        setErrorState(EmailError.ERR_BAD_FORMAT);
                        return false;
                    }
                    setErrorState(EmailError.ERR_OK);
                    emailValid = true;
                    return true;
                }

            }
        };
        //add key for default enter
        binding.emailLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on key-up so one Enter press submits once; Enter is consumed even with
                // an invalid address, so it never reaches other handlers.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == keyEvent.getAction())) {
                    if (emailValid) {
                        binding.forgotBtn.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        Bundle bundle = getArguments();
        // A missing bundle or an empty stored value leaves the field untouched.
        if (bundle != null && !StringUtils.isEmpty(bundle.getString(EMAIL_KEY, ""))) {
            binding.emailInput.setText(getArguments().getString(EMAIL_KEY));
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
        // The binding refers to the destroyed view, so it is dropped here and rebuilt in the next
        // onCreateView.
        binding = null;
    }

    @Override
    public void onChanged(Resource<ResetPwResult> resource) {
        // Update the UI.
        log.trace("{}", resource);
        // LOADING disables submit and shows progress; CANCEL only re-enables submit; ERROR and
        // SUCCESS dismiss progress first, then show the error or success dialog.
        switch (resource.status) {
            case LOADING:
                setSubmitEnabled(false);
                showProgressDialog(null);
                break;

            case CANCEL:
                setSubmitEnabled(true);
                break;

            case ERROR:
                setSubmitEnabled(true);
                //dismiss progress dialog
                dismissProgress();
                // Submit is re-enabled before the error is handled so the user can retry once the
                // error dialog is closed.
                handleResetResult(resource);
                break;

            case SUCCESS:
                dismissProgress();
                showResetSuccessDialog();

                setSubmitEnabled(true);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.trace("");
        // The callback is bound to the view lifecycle, so it is removed with the view, and while
        // active, back pops this screen instead of the default back action.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                log.trace("");
                popFragment();
            }
        });
    }
}
