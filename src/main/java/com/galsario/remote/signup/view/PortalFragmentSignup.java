/*
 * Runs a signup form: email, password and confirmation fields are checked as the user types, and
 * the submit button is enabled only while all three pass. Submitting opens a policy dialog if the
 * terms checkbox is unchecked. Otherwise it builds a SignUpArgument from the fields and hands it
 * to SignUpViewModel; accepting the policy dialog sends the same argument. The fragment observes
 * the view model's signUpResult and reacts to each status by locking or unlocking the inputs,
 * showing or dismissing a progress dialog, and on success passing data back to the login
 * destination and navigating there. Failures are routed by result code to a message dialog, a
 * proxy authorization dialog that resubmits, or a certificate hook. Each dialog is looked up by
 * tag first, so a repeated request reuses or skips one already present.
 */
package com.galsario.remote.signup.view;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.ProxyAuthDialogFragment;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.PolicyDialogForLogin;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.login.SignupResult;
import com.galsario.remote.preference.FragmentPrefsWebView;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.signup.model.SignUpArgument;
import com.galsario.remote.signup.model.SignUpOption;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.RegexUtils;

import app.signup.SignUpViewModel;
import factory.SignUpViewModelFactory;
import app.ui.binding.SignupBinding;

import java.security.cert.X509Certificate;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own observer of the sign-up result, so every status change lands in
 * onChanged.
 */
public class PortalFragmentSignup extends Fragment implements Observer<Resource<SignupResult>> {
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");

    public static final String fragmentTag = "SignupFragment";
    /**
     * Tag under which the failure dialog is looked up, so a second failure updates the existing
     * dialog instead of stacking another.
     */
    private static final String failedDialogTag = "forgot_pwd_failed_dialog";

    // at least one digit, one lowercase and one uppercase letter
    public static final Pattern passwordPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{3,}$");
    /**
     * Created in onCreateView and set to null in onDestroyView; the validators' refresh methods
     * return early while it is null.
     */
    private SignupBinding binding;
    private SignUpViewModel viewModel;
    /**
     * These flags change only through setEmailValid, setPasswordValid and setConfirmValid, which
     * report whether the value changed. Submit is enabled, and Enter on the confirm field submits,
     * only while all three are true.
     */
    private boolean emailValid = false;
    private boolean passwordValid = false;
    private boolean confirmValid = false;

    /**
     * Clicks the signup button, so the attempt runs through submitSignup again, including its
     * network and terms checks.
     */
    private final DialogInterface.OnClickListener proxyAuthListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            binding.signupBtn.performClick();
        }
    };
    /**
     * On accepting the policy, ticks the terms box so later submits skip the dialog, then builds
     * and sends the same argument as submitSignup, without that method's network check.
     */
    private final DialogInterface.OnClickListener policyDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            binding.signupTermsCb.setChecked(true);
            // The global lookup setting is read from preferences on every submit, so a changed
            // preference applies to the next attempt.
            final AppPreferences appPreferences = new AppPreferences(getActivity());

            final SignUpOption option = new SignUpOption.Builder()
                    .setVersion("3.8.0.0")
                    .setGlobalLookUpEnabled(appPreferences.isGlobalLookupSupported())
                    .build();
            // The email is trimmed and lowercased with Locale.US so the account id does not depend
            // on the device language; for example " AbC " becomes "abc".
            final AccountItem account = new AccountItem.Builder()
                    .withAccountId(binding.emailLayout.getEditText().getText().toString().trim().toLowerCase(Locale.US))
                    .withHostAndCode(binding.pwdLayout.getEditText().getText().toString(), null)
                    .withEnterprise(false)
                    .build();
            final SignUpArgument argument = new SignUpArgument.Builder()
                    .setAccount(account)
                    .setOption(option)
                    .build();
            // The outcome does not come back here; it arrives through signUpResult, which
            // onChanged handles.
            viewModel.signUp(argument);
        }
    };

    /**
     * Dismisses the dialog registered under the tag, if any. Lookup or dismiss failures, such as a
     * fragment of another type under the tag or a detached fragment, are logged at trace level and
     * swallowed.
     */
    private void dismissDialog(String tag) {
        try {
            final DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            log.trace("dismissDialog exception:\n", e);
        }
    }

    /**
     * Pops the parent back stack; a failure is logged rather than thrown.
     */
    private void dismissFragment() {
        try {
            getParentFragmentManager().popBackStack();
        } catch (Exception e) {
            log.warn("dismissFrag exception:\n", e);
        }
    }

    /**
     * Order matters: hide the keyboard, require a network, then require the terms box. Only then
     * is the request built, so nothing is sent while offline or before the policy is accepted.
     */
    private void submitSignup() {
        // Closes the soft keyboard before any dialog or progress indicator appears.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            // An unchecked terms box stops the submit here; policyDialogListener finishes it if
            // the user accepts.
            if (!binding.signupTermsCb.isChecked()) {
                showPolicyDialog();
                return;
            }

            final AppPreferences appPreferences = new AppPreferences(getActivity());

            final SignUpOption option = new SignUpOption.Builder()
                    .setVersion("3.8.0.0")
                    .setGlobalLookUpEnabled(appPreferences.isGlobalLookupSupported())
                    .build();
            final AccountItem account = new AccountItem.Builder()
                    .withAccountId(binding.emailLayout.getEditText().getText().toString().trim().toLowerCase(Locale.US))
                    .withHostAndCode(binding.pwdLayout.getEditText().getText().toString(), null)
                    .withEnterprise(false)
                    .build();
            final SignUpArgument argument = new SignUpArgument.Builder()
                    .setAccount(account)
                    .setOption(option)
                    .build();
            viewModel.signUp(argument);
        } else {
            log.warn("network is not available, abort reset password");
            // With no network, nothing is sent and a failure dialog shows the localized
            // network-unavailable title and message.
            showFailedDialog(getString(AppResources.StringIds.networkUnavailableTitle), getString(AppResources.StringIds.networkUnavailableMessage));
        }
    }

    /**
     * Called for the ERROR status after the inputs are re-enabled.
     */
    private void handleSignupError(@NonNull final Resource<SignupResult> resource) {
        // A non-empty resource message takes priority and is shown as-is with an empty title; the
        // result code is then not examined.
        if (!TextUtils.isEmpty(resource.message)) {
            showFailedDialog("", resource.message);
            return;
        }

        SignupResult result = resource.data;
        // Codes 4, 5 and 6 pass the result's certificates to onCertificatesReceived, 100 shows a
        // fixed localized message, 2 opens the proxy dialog, and any other code shows the server
        // text.
        switch (result.code) {
            case 4:
            case 5:
            case 6:
                onCertificatesReceived(result.getCertificates());
                break;
            case 100:
                final String message = getString(AppResources.StringIds.signupErrorMessage);
                showFailedDialog("", message);
                break;
            case 2:
                showProxyAuthDialog();
                break;
            default:
                // The message is joined to its error code; for example message "Failed" with error
                // code 7 shows "Failed(7)".
                showFailedDialog("", result.getMessage() + "(" + result.getErrorCode() + ")");
        }
    }

    /**
     * Called from onCreateView each time a view is created, so listeners and validators are
     * attached to the new binding's views.
     */
    private void initViews() {
        // All three validity flags start false, so the button starts disabled until the validators
        // enable it.
        setSubmitEnabled(false);
        binding.signupBtn.setOnClickListener(view -> submitSignup());

        final String privacyUrl = getString(AppResources.StringIds.PRIVACY_URL);
        final String termsUrl = getString(AppResources.StringIds.TERMS_URL);
        final String privacyTitle = getString(AppResources.StringIds.privacyTitle);
        final String terms = getString(AppResources.StringIds.terms);
        // The terms format string is filled with the privacy URL and title and the terms URL and
        // label, rendered from HTML and flattened to plain text. The HTML links are dropped, and
        // ClickableSpans are then placed by hand.
        String termString = String.valueOf(Html.fromHtml(String.format(getString(AppResources.StringIds.signupTermsFormat), privacyUrl, privacyTitle, termsUrl, terms)));
        SpannableStringBuilder termsSpan = new SpannableStringBuilder(termString);
        int start = termString.indexOf(privacyTitle);
        int end = start + privacyTitle.length();
        termsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Cancels pending input on the widget so the tap on the link is not also handled
                // as a click on the checkbox that holds the text.
                widget.cancelPendingInputEvents();
                final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
                // The current UI mode type is passed to the web view screen through its args.
                int mode = uiModeManager.getCurrentModeType();
                final FragmentPrefsWebView.Args args = new FragmentPrefsWebView.Args()
                        .setDisableSslHandler(false)
                        .setTitleRes(AppResources.StringIds.privacyTitle)
                        .setUrl(privacyUrl)
                        .setTrustCertificates(false)
                        .setMode(mode)
                        .setHideActionBar(true);
                navigateToWebView(args);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same placement as the privacy span, using the first occurrence of the terms label.
        start = termString.indexOf(terms);
        end = start + terms.length();
        termsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                widget.cancelPendingInputEvents();
                final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
                int mode = uiModeManager.getCurrentModeType();
                final FragmentPrefsWebView.Args args = new FragmentPrefsWebView.Args()
                        .setDisableSslHandler(false)
                        .setTitleRes(AppResources.StringIds.terms)
                        .setUrl(termsUrl)
                        .setTrustCertificates(false)
                        .setMode(mode)
                        .setHideActionBar(true);
                navigateToWebView(args);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans inside the checkbox text would not receive
        // taps.
        binding.signupTermsCb.setMovementMethod(LinkMovementMethod.getInstance());
        binding.signupTermsCb.setText(termsSpan);

        // Adds the underline flag to the link's existing paint flags instead of replacing them.
        binding.loginLink.setPaintFlags(binding.loginLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.loginLink.setOnClickListener(view -> navigateToLogin());

        // Each validator keeps its own lazily created FormErrors, so the same ErrorType value
        // means different things per field; for email, ERR_TOO_SHORT means empty after trimming.
        new InputValidator<String>(binding.emailLayout.getEditText()) {
            private PortalFragmentSignup.FormErrors errorState;

            @NonNull
            private PortalFragmentSignup.FormErrors getErrorState() {
                if (errorState == null) {
                    errorState = new PortalFragmentSignup.FormErrors();
                }
                return errorState;
            }

            // Redraws the email error and recomputes the submit button; called only when validate
            // saw a change.
            private void refreshEmailErrors() {
                if (binding == null) return;
                final PortalFragmentSignup.FormErrors err = getErrorState();
                boolean isEmpty = err.containsError(PortalFragmentSignup.ErrorType.ERR_TOO_SHORT);
                // An empty field shows no format error even though it also fails the format test,
                // so the message appears only after something is typed.
                if (err.containsError(PortalFragmentSignup.ErrorType.ERR_BAD_FORMAT) && !isEmpty) {
                    binding.emailLayout.setError(getString(AppResources.StringIds.invalidEmailMessage));
                } else {
                    binding.emailLayout.setError(null);
                    binding.emailLayout.setErrorEnabled(false);
                }

                if (passwordValid && confirmValid && emailValid) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }

            @Override
            protected boolean validate(String input) {
                final PortalFragmentSignup.FormErrors err = getErrorState();
                // A null input stays null, and both the empty check and the email test receive it.
                String trimmed = (input == null)? null: input.trim();
                boolean isEmpty = TextUtils.isEmpty(trimmed);
                boolean test = RegexUtils.isStrictEmail(trimmed);

                // |= on booleans does not short-circuit, so every setError and setEmailValid call
                // runs and isChanged records whether any of them changed state.
                boolean isChanged = err.setError(PortalFragmentSignup.ErrorType.ERR_TOO_SHORT, isEmpty);
                isChanged |= err.setError(PortalFragmentSignup.ErrorType.ERR_BAD_FORMAT, !test);
                boolean valid;
                if (isEmpty || !test) {
                    valid = false;
                    isChanged |= setEmailValid(false);
                } else {
                    valid = true;
                    isChanged |= setEmailValid(true);
                }
                // Skipping the refresh when nothing changed avoids redrawing errors and the button
                // on every keystroke that leaves the state the same.
                if (isChanged) {
                    refreshEmailErrors();
                }
                return valid;
            }

            @Override
            protected void onValidated(boolean isValid) {

            }
        };

        // Password validator: it also updates confirmValid, since changing the password can make a
        // confirmation that already matched stop matching, or the reverse.
        new InputValidator<String>(binding.pwdLayout.getEditText()) {
            private PortalFragmentSignup.FormErrors errorState;

            @NonNull
            private FormErrors getErrorState() {
                if (errorState == null) {
                    errorState = new PortalFragmentSignup.FormErrors();
                }
                return errorState;
            }

            private void refreshPasswordErrors() {
                if (binding == null) return;
                final PortalFragmentSignup.FormErrors err = getErrorState();
                boolean isShort = err.containsError(PortalFragmentSignup.ErrorType.ERR_TOO_SHORT);
                boolean isBadFormat = err.containsError(PortalFragmentSignup.ErrorType.ERR_BAD_FORMAT);
                boolean isMismatch = err.containsError(PortalFragmentSignup.ErrorType.ERR_MISMATCH);
                // Rule indicators are activated while the rule is met: rule 1 for the length, rule
                // 2 for the character-class pattern.
                binding.signRule1.setActivated(!isShort);
                binding.signRule2.setActivated(!isBadFormat);
                // While the password breaks a rule, the confirm field is disabled and its error is
                // cleared, so no mismatch is shown against an invalid password.
                if (isShort || isBadFormat) {
                    binding.pwdConfirmLayout.setEnabled(false);
                    binding.pwdConfirmLayout.setError(null);
                    binding.pwdConfirmLayout.setErrorEnabled(false);
                } else {
                    binding.pwdLayout.setError(null);
                    binding.pwdLayout.setErrorEnabled(false);
                    binding.pwdConfirmLayout.setEnabled(true);
                    String confirm = binding.pwdConfirmLayout.getEditText().getText().toString();
                    // A mismatch is shown only once the confirm field has text, so an untouched
                    // confirm field shows no error.
                    if (isMismatch && !TextUtils.isEmpty(confirm)) {
                        binding.pwdConfirmLayout.setError(getString(AppResources.StringIds.passwordMismatchMessage));
                    } else {
                        binding.pwdConfirmLayout.setError(null);
                        binding.pwdConfirmLayout.setErrorEnabled(false);
                    }
                }

                if (passwordValid && confirmValid && emailValid) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }

            @Override
            protected boolean validate(String input) {
                final String confirm = binding.pwdConfirmLayout.getEditText().getText().toString();
                final FormErrors err = getErrorState();
                // Minimum length is 8 characters, on top of the pattern's own minimum of 3. For
                // example, "aB3" matches the pattern but is still too short.
                boolean isShort = (input == null || input.length() < 8);
                // "abcdefgh" is long enough but fails for lacking a digit and an uppercase letter;
                // "abcDEF12" passes both checks.
                boolean isBadFormat = (input == null || !passwordPattern.matcher(input).matches());
                boolean isMatched = TextUtils.equals(confirm, input);
                boolean isChanged = err.setError(ErrorType.ERR_TOO_SHORT, isShort);
                isChanged |= err.setError(ErrorType.ERR_BAD_FORMAT, isBadFormat);
                isChanged |= err.setError(ErrorType.ERR_MISMATCH, !isMatched);
                boolean valid;
                // When the password breaks a rule, confirmValid is left as it was; passwordValid
                // being false keeps submit disabled anyway.
                if (isShort || isBadFormat) {
                    valid = false;
                    isChanged |= setPasswordValid(false);
                } else {
                    valid = true;
                    isChanged |= setPasswordValid(true);
                    isChanged |= setConfirmValid(isMatched);
                }
                if (isChanged) {
                    refreshPasswordErrors();
                }
                return valid;
            }

            @Override
            protected void onValidated(boolean isValid) {

            }
        };

        // Confirmation validator: ERR_TOO_SHORT here means the field is empty, and ERR_MISMATCH
        // that it differs from the current password text.
        new InputValidator<String>(binding.pwdConfirmLayout.getEditText()) {
            private PortalFragmentSignup.FormErrors errorState;

            @NonNull
            private FormErrors getErrorState() {
                if (errorState == null) {
                    errorState = new PortalFragmentSignup.FormErrors();
                }
                return errorState;
            }

            private void refreshConfirmErrors() {
                if (binding == null) return;
                final FormErrors err = getErrorState();
                boolean isEmpty = err.containsError(ErrorType.ERR_TOO_SHORT);
                // The mismatch message is suppressed while the field is empty, matching the
                // empty-field rule used for email.
                if (err.containsError(ErrorType.ERR_MISMATCH) && !isEmpty) {
                    binding.pwdConfirmLayout.setError(getString(AppResources.StringIds.passwordMismatchMessage));
                } else {
                    binding.pwdConfirmLayout.setError(null);
                    binding.pwdConfirmLayout.setErrorEnabled(false);
                }
                if (passwordValid && confirmValid && emailValid) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }

            @Override
            protected boolean validate(String input) {
                String pwd = binding.pwdLayout.getEditText().getText().toString();
                PortalFragmentSignup.FormErrors err = getErrorState();
                boolean isEmpty = TextUtils.isEmpty(input);
                // TextUtils.equals handles null and compares exactly, so case and spaces must
                // match; "Abc12345" and "abc12345" do not match.
                boolean isMatched = TextUtils.equals(pwd, input);
                boolean isChanged = err.setError(PortalFragmentSignup.ErrorType.ERR_TOO_SHORT, isEmpty);
                isChanged |= err.setError(PortalFragmentSignup.ErrorType.ERR_MISMATCH, !isMatched);
                boolean valid;
                if (isEmpty || !isMatched) {
                    valid = false;
                    isChanged |= setConfirmValid(false);
                } else {
                    valid = true;
                    isChanged |= setConfirmValid(true);
                }
                if (isChanged) {
                    refreshConfirmErrors();
                }
                return valid;
            }

            @Override
            protected void onValidated(boolean isValid) {

            }
        };

        // Enter keeps focus on an invalid field, otherwise moves on to the next one
        binding.emailLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int code, KeyEvent event) {
                // Only the key-up of Enter is acted on, so one press moves focus once; the
                // key-down returns false and is not consumed.
                if ((code == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (!emailValid) {
                        binding.emailLayout.requestFocus();
                    } else {
                        binding.pwdLayout.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        binding.pwdLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int code, KeyEvent event) {
                if ((code == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (!passwordValid) {
                        binding.pwdLayout.requestFocus();
                    } else {
                        binding.pwdConfirmLayout.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        binding.pwdConfirmLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int code, KeyEvent event) {
                if ((code == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    // Enter on the confirm field first returns focus to an invalid field, confirm
                    // before email, and clicks submit only when all three flags are true.
                    if (!confirmValid) {
                        binding.pwdConfirmLayout.requestFocus();
                    } else if (!emailValid) {
                        binding.emailLayout.requestFocus();
                    } else if (passwordValid && confirmValid && emailValid) {
                        binding.signupBtn.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * After recreation, the policy dialog restored by the FragmentManager does not have this
     * fragment's policyDialogListener. It is re-attached so accepting still submits.
     */
    private void restorePolicyDialog(Bundle savedInstanceState) {
        log.trace("");
        if (savedInstanceState != null) {
            final DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("PolicyDialogFragmentForLogin");
            if (dialog != null) {
                ((PolicyDialogForLogin) dialog).setPositiveListener(policyDialogListener);
            }
        }
    }

    /**
     * Returns true only when the flag actually changes, which feeds the isChanged checks in the
     * validators.
     */
    private boolean setConfirmValid(boolean valid) {
        if (confirmValid != valid) {
            confirmValid = valid;
            return true;
        }
        return false;
    }

    private boolean setPasswordValid(boolean valid) {
        if (passwordValid != valid) {
            passwordValid = valid;
            return true;
        }
        return false;
    }

    private boolean setEmailValid(boolean valid) {
        if (emailValid != valid) {
            emailValid = valid;
            return true;
        }
        return false;
    }

    /**
     * Skips navigation when there is no current destination or the login screen is already
     * showing; navigation errors are logged, not thrown.
     */
    private void navigateToLogin() {
        log.trace("");
        try {
            final NavController navController = NavHostFragment.findNavController(this);
            final NavDestination dest = navController.getCurrentDestination();
            if ((dest != null) && (dest.getId() != AppResources.Id.portalFragmentLogin)) {
                navController.navigate(AppResources.Id.toPortalFragmentLogin);
            }
        } catch (Exception e) {
            log.warn("NavController navigate portalFragmentLogin exception:\n", e);
        }
    }

    /**
     * Shows the policy dialog only if none is registered under its tag. It is not cancelable, so
     * back and outside taps do not dismiss it.
     */
    private void showPolicyDialog() {
        log.trace("");
        final FragmentManager fragmentManager = getParentFragmentManager();

        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("PolicyDialogFragmentForLogin");
        if (dialog == null) {
            dialog = PolicyDialogForLogin.newInstance(new PolicyDialogForLogin.PolicyArguments.PolicyArgumentsBuilder()
                    .setGateway(null)
                    .setOnPrem(false)
                    .build());
            dialog.setCancelable(false);
            ((PolicyDialogForLogin) dialog).setPositiveListener(policyDialogListener);
            try {
                dialog.show(fragmentManager, "PolicyDialogFragmentForLogin");
                // Running pending transactions registers the dialog right away, so a quick second
                // submit finds it by tag and does not show a duplicate.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                // failures to show the dialog are ignored
            }
        }
    }

    /**
     * Opens the web view destination with the given args. It does nothing if the fragment has no
     * view, and navigation errors are logged.
     */
    private void navigateToWebView(@NonNull final FragmentPrefsWebView.Args args) {
        log.trace("");
        if (getView() != null) {
            try {
                final NavController navController = NavHostFragment.findNavController(this);
                navController.navigate(AppResources.Id.fragmentPrefsWebView, args.toBundle());
            } catch (Exception e) {
                log.warn("NavController navigate fragmentPrefsWebView exception:\n", e);
            }
        }
    }

    /**
     * Sets both enabled and clickable so the button's state matches on both properties.
     */
    private void setSubmitEnabled(boolean enabled) {
        binding.signupBtn.setEnabled(enabled);
        binding.signupBtn.setClickable(enabled);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-attaches the policy listener when the fragment is being recreated from saved
            // state.
            restorePolicyDialog(savedInstanceState);
        }
        final RemoteApp app = (RemoteApp) getActivity().getApplication();
        // The view model is scoped to this fragment through ViewModelProvider and built by the
        // factory from the app's server bridge and executor, so it survives configuration changes
        // along with its pending result.
        viewModel = new ViewModelProvider(this,
                new SignUpViewModelFactory(
                        app.getServerBridge(),
                        app.getExecutor()
                )
        ).get(SignUpViewModel.class);
        // Observes with the fragment itself as lifecycle owner, so updates are delivered only
        // while the fragment is at least started.
        viewModel.signUpResult.observe(this, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");
        // Inflated without attaching to the container; the fragment framework adds the returned
        // root itself.
        binding = SignupBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
        // Releases the view binding once the view is gone; later validator refreshes see null and
        // return early.
        binding = null;
    }

    /**
     * Dismisses the progress dialog by the same tag showProgressDialog registers it under.
     */
    @VisibleForTesting
    public void dismissProgressDialog() {
        dismissDialog("ProgressDialogFragment");
    }

    @Override
    public void onChanged(Resource<SignupResult> signUpResultResource) {
        switch (signUpResultResource.status) {
            case LOADING: {
                setSubmitEnabled(false);
                binding.emailLayout.setEnabled(false);
                binding.pwdLayout.setEnabled(false);
                binding.pwdConfirmLayout.setEnabled(false);
                final String loading = getString(AppResources.StringIds.signingUpMessage);
                // showProgressDialog skips creation if a progress dialog is already registered, so
                // repeated LOADING updates show only one.
                showProgressDialog(loading);
            }
            break;
            case SUCCESS: {
                setSubmitEnabled(false);
                binding.emailLayout.setEnabled(false);
                binding.pwdLayout.setEnabled(false);
                binding.pwdConfirmLayout.setEnabled(false);
                Toast.makeText(getActivity(),
                        AppResources.StringIds.signupSucceededMessage,
                        Toast.LENGTH_LONG).show();
                dismissProgressDialog();
                final SignupResult data = signUpResultResource.data;
                if (data != null) {
                    final Bundle bundle = new Bundle();
                    // The result's verify token is stored under "signed_email" and its user id
                    // under "signed_pwd" in a bundle for the login screen.
                    String email = data.getVerifyToken();
                    bundle.putString("signed_email", email);
                    bundle.putString("signed_pwd", data.getUserId());
                    final NavController controller = NavHostFragment.findNavController(this);
                    // Hands the bundle to the login destination through its SavedStateHandle under
                    // "sign_up_info". The login entry must be on the navigation back stack for
                    // getBackStackEntry to find it.
                    controller.getBackStackEntry(AppResources.Id.portalFragmentLogin)
                            .getSavedStateHandle()
                            .set("sign_up_info", bundle);
                }
                // Navigation happens even when the result data is null; only the hand-off to login
                // is skipped.
                onSignupSucceeded();
            }
            break;
            case CANCEL: {
                setSubmitEnabled(true);
                binding.emailLayout.setEnabled(true);
                binding.pwdLayout.setEnabled(true);
                binding.pwdConfirmLayout.setEnabled(true);
                dismissProgressDialog();
            }
            break;
            case ERROR: {
                setSubmitEnabled(true);
                binding.emailLayout.setEnabled(true);
                binding.pwdLayout.setEnabled(true);
                binding.pwdConfirmLayout.setEnabled(true);
                dismissProgressDialog();
                // Error routing runs after the progress dialog is dismissed, so a follow-up dialog
                // is not hidden behind it.
                handleSignupError(signUpResultResource);
            }
            break;
            default:
        }
    }

    @VisibleForTesting
    public void showFailedDialog(String errorTitle, String errorMessage) {
        if (getActivity() == null) return;
        try {
            final FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(failedDialogTag);
            if (dialog != null) {
                ((CommonDialog) dialog).setTitle(errorTitle);
                ((CommonDialog) dialog).setMessage(errorMessage);
            } else {
                dialog = new CommonDialog.Builder()
                        .setTitle(errorTitle)
                        .setMessage(errorMessage)
                        .setCancelable(true)
                        .setLinkify(true)
                        .create();
                // Pending transactions run right after show, so the next failure finds this dialog
                // by its tag and updates it.
                dialog.show(getParentFragmentManager(), failedDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            log.error("showFailedDialog exception:\n", e);
        }
    }

    @VisibleForTesting
    public void showProgressDialog(final String msg) {
        if (getActivity() == null) return;
        try {
            final FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
            if (dialog != null) {
                log.trace("still show, go skip");
            } else {
                dialog = ProgressDialogFragment.newInstanceWithTitle(null, msg);
                dialog.show(fragmentManager, "ProgressDialogFragment");
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            log.error("showProgressDialog exception:\n", e);
        }
    }

    @VisibleForTesting
    public void showProxyAuthDialog() {
        try {
            final FragmentManager fragmentManager = getParentFragmentManager();

            DialogFragment proxyAuthDialog = (DialogFragment) fragmentManager.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (proxyAuthDialog != null) {
                log.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
            } else {
                proxyAuthDialog = new ProxyAuthDialogFragment();
                ((ProxyAuthDialogFragment) proxyAuthDialog).setClickListener(proxyAuthListener);
                proxyAuthDialog.show(fragmentManager, "ProxyAuthorizationDialogFragment");
            }
        } catch (Exception e) {
            log.error("Show ProxyDialog exception:\n", e);
        }
    }

    @VisibleForTesting
    public void onCertificatesReceived(X509Certificate[] chain) {
    }

    /**
     * Runs after a successful sign-up has stored its data for the login screen; it navigates to
     * login.
     */
    @VisibleForTesting
    public void onSignupSucceeded() {
        navigateToLogin();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.trace("");
    }

    /**
     * Tracks a field's current errors as an EnumSet. Every mutator returns whether the set
     * changed, which the validators use to refresh the UI only on change.
     */
    private static class FormErrors {
        private final Set<PortalFragmentSignup.ErrorType> errors;

        public FormErrors() {
            errors = EnumSet.noneOf(PortalFragmentSignup.ErrorType.class);
        }

        private boolean removeError(PortalFragmentSignup.ErrorType err) {
            return errors.remove(err);
        }

        /**
         * Adds the error when enable is true, otherwise removes it. It returns true only when
         * membership changed: setting ERR_MISMATCH on twice returns true, then false.
         */
        private boolean setError(PortalFragmentSignup.ErrorType err, boolean enable) {
            if (enable) {
                return addError(err);
            } else {
                return removeError(err);
            }
        }

        private boolean hasErrors() {
            return !errors.isEmpty();
        }

        private boolean containsError(PortalFragmentSignup.ErrorType err) {
            return errors.contains(err);
        }

        private boolean addError(PortalFragmentSignup.ErrorType err) {
            return errors.add(err);
        }

        /**
         * Returns the backing set itself, so changes made by a caller alter this object's state.
         */
        public Set<PortalFragmentSignup.ErrorType> getErrors() {
            return errors;
        }
    }

    /**
     * The same three values serve all three fields; see each validator for what ERR_TOO_SHORT
     * means in that field.
     */
    private enum ErrorType {
        ERR_TOO_SHORT,
        ERR_BAD_FORMAT,
        ERR_MISMATCH
    }
}
