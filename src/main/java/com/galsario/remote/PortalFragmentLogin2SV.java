/*
 * Runs the second sign-in step, where the user types a verification code and can choose to trust
 * the device. The trust checkbox mirrors app preferences, and a validator enables the login button
 * once the code has any non-whitespace character. A click, Enter or the proxy-authorization dialog
 * calls loginWithPassword on an activity-scoped LoginViewModel. Its results, observed for the
 * view's lifetime, drive progress, error and proxy dialogs. On success the host PortalActivity
 * receives the account together with whether its launch intent carried a supported app link.
 * Pressing back cancels the login and pops this screen.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.login.LoginResult;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.policy.AppLinkPolicy;
import com.galsario.remote.policy.DefaultAppLinkPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.NetworkUtils;

import app.ui.binding.LoginPortalBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click handler for the login button and as the observer for the shared login
 * results.
 */
public class PortalFragmentLogin2SV extends Fragment implements
        View.OnClickListener,
        Observer<Resource<LoginResult>> {
    /*
     * Constants
     */
    public static final String LOGIN2SV_TAG = "Login2SVFragment";
    /**
     * Argument key for an optional hint read in onCreate; a non-empty value replaces the text of
     * message2sv.
     */
    public static final String SECURITY_HINT_ARG = "BUNDLE_SECURITY_HINT_TAG";

    private static final String FAILED_DIALOG_TAG = "2sv_failed_dialog";
    private static final String PROGRESS_DIALOG_TAG = "ProgressDialogFragment";
    private static final String PROXY_AUTH_DIALOG_TAG = "ProxyAuthorizationDialogFragment";

    private final Logger log = LoggerFactory.getLogger("ST-Main");
    /**
     * Stays null until onViewCreated sets it, and setupViews reads it, so that order must be kept.
     */
    private AppPreferences preferences = null;
    /*
     * Variables
     */
    private String securityHint;

    private LoginPortalBinding binding;

    private LoginViewModel viewModel;
    /**
     * Only changed when handleIntent sees a supported action, so an unsupported intent leaves any
     * earlier parsed link in place.
     */
    private AppLinkInfo appLinkData;

    /**
     * Finds a dialog by tag and dismisses it; a missing dialog is a no-op, and any exception is
     * swallowed without logging.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // Ignore failures while dismissing.
        }
    }


    /**
     * Null data shows the resource message. Code 2 opens the proxy dialog and code 102 puts the
     * result's token text under the code field. Any other code shows message plus error code, for
     * example "Invalid(E9)".
     */
    private void handleLoginError(Resource<LoginResult> result) {

        if (result.data == null) {
            showLoginFailedDialog(null, result.message);
        } else {
            switch (result.data.code) {
                case 2:
                    showProxyAuthDialog();
                    break;

                case 102:
                    showPasswordError(result.data.getToken());
                    break;

                default:
                    showLoginFailedDialog(null, result.data.getMessage() + "(" + result.data.getErrorCode() + ")");
                    break;
            }
        }
    }

    /**
     * Attached to the progress dialog; resetLogin returns the shared view model to its starting
     * state, which onChanged answers through the INIT branch.
     */
    private final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            viewModel.resetLogin();
        }
    };

    /**
     * Replays the login click, so confirming the proxy dialog sends the current code and trust
     * flag again.
     */
    private final DialogInterface.OnClickListener proxyAuthListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            binding.loginBtn.performClick();
        }
    };

    private void setupViews(View v) {
        // Trust device
        binding.trustDeviceCb.setChecked(preferences.getTrustDevice());
        binding.trustDeviceCb.setOnCheckedChangeListener((compoundButton, check) -> preferences.setTrustDevice(check));
        // Security Hint
        if (!TextUtils.isEmpty(securityHint)) {
            binding.message2sv.setText(securityHint);
        }
        // Login button
        binding.loginBtn.setOnClickListener(this);

        //code input
        new InputValidator<String>(binding.codeLayout.getEditText()) {
            @Override
            protected void onValidityChanged(boolean isValid) {
                inputValid = isValid;
                updateSubmitState();
            }

            @Override
            protected boolean validate(@Nullable String val) {
                return (val.trim().length() > 0);
            }
        };
        //add key for default enter
        binding.codeLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on key-up; Enter is consumed even when the code is invalid, and
                // submits only when inputValid is set.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == keyEvent.getAction())) {
                    if (inputValid) {
                        binding.loginBtn.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns true when appLinkData is non-null after parsing, which for an unsupported or missing
     * action can still be true from an earlier call.
     */
    private boolean handleIntent(Intent intent) {
        log.trace("intent:{}", intent);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (AppLinkPolicy.isSupportedAction(action)) {
                DefaultAppLinkPolicy defaultAppLinkPolicy = new DefaultAppLinkPolicy();
                appLinkData = defaultAppLinkPolicy.parseLink(intent.getData());
            } else {
                log.warn("PortalFrag handleIntent invalid intent action:{}", action);
            }
        }
        return appLinkData != null;
    }

    /**
     * After recreation, reattaches this fragment's listeners to a proxy dialog and a progress
     * dialog the FragmentManager restored by tag.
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
            proxyDialog.setClickListener(proxyAuthListener);
        }

        dialog = (DialogFragment) fManager
                .findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (dialog != null) {
            ProgressDialogFragment progFrag = (ProgressDialogFragment) dialog;
            progFrag.setCancelListener(cancelListener);
        }
    }

    @UiThread
    private void onLoginSuccess(AccountItem account) {
        // Requires the host activity to be a PortalActivity; the flag passed along says whether an
        // app link is present.
        PortalActivity activity = (PortalActivity) getActivity();
        activity.onAccountSelected(account, handleIntent(getActivity().getIntent()));
    }

    private void setSubmitEnabled(boolean enabled) {
        binding.loginBtn.setEnabled(enabled);
        binding.loginBtn.setClickable(enabled);
    }


    /*
     * LifeCycle
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the hint stays null and setupViews keeps the layout's default text.
        if (getArguments() != null) {
            securityHint = getArguments().getString(SECURITY_HINT_ARG);
        } else {
            securityHint = null;
        }

        RemoteApp application = (RemoteApp) getActivity().getApplication();
        // The view model owner is getActivity() rather than this fragment.
        viewModel = new ViewModelProvider(getActivity(), new LoginViewModelFactory(
                application.getAccountManager(), application.getExecutor(), application.getLoginSession())).get(LoginViewModel.class);
        // Listener restore runs only after the view model is set, so the restored listeners never
        // act on a null view model.
        if (savedInstanceState != null) {
            restoreDialogListeners(savedInstanceState);
        }
    }


    @UiThread
    public void dismissProgress() {
        log.trace("");
        dismissDialog(PROGRESS_DIALOG_TAG);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.trace("");
        binding = LoginPortalBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onChanged(Resource<LoginResult> resource) {
        log.trace("{}", resource);
        if (resource != null) {
            switch (resource.status) {
                // INIT asks the dispatcher for a back press; if this fragment's callback is the
                // latest enabled one, it cancels the login and pops this screen.
                case INIT: {
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
                case LOADING: {
                    showProgressDialog(null);
                    setSubmitEnabled(false);
                    break;
                }

                case CANCEL: {
                    dismissProgress();
                    setSubmitEnabled(true);
                    break;
                }

                // SUCCESS expects resource.data and its login info to be present, because the
                // account is read from them straight away.
                case SUCCESS: {
                    dismissProgress();
                    onLoginSuccess(resource.data.getLoginInfo().getAccount());
                    break;
                }

                case ERROR: {
                    dismissProgress();
                    setSubmitEnabled(true);
                    handleLoginError(resource);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
        binding = null;
    }

    /**
     * Does nothing while detached; an already open failure dialog gets the new text instead of a
     * second dialog.
     */
    @UiThread
    public void showLoginFailedDialog(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        try {
            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(FAILED_DIALOG_TAG);
            if (dialog != null) {
                ((CommonDialog) dialog).setTitle(title);
                ((CommonDialog) dialog).setMessage(message);

            } else {
                new CommonDialog.Builder()
                                .setTitle(title)
                                .setMessage(message)
                                .setLinkify(true)
                                .setCancelable(true)
                                .create()
                                .show(getParentFragmentManager(), FAILED_DIALOG_TAG);
                fManager.executePendingTransactions();
            }
        } catch (Exception e) {
            log.error("showLoginFailedDialog exception:\n", e);
        }
    }

    @UiThread
    public void showPasswordError(String message) {

        // An empty message leaves the code field's current error as it is.
        if (!TextUtils.isEmpty(message)) {
            binding.codeLayout.setError(message);
        }

    }

    @UiThread
    public void showProgressDialog(String message) {
        if (getActivity() == null) {
            return;
        }

        try {
            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(PROGRESS_DIALOG_TAG);
            if (dialog != null) {
                log.trace("still show, go skip");
            } else {
                ProgressDialogFragment progFrag = ProgressDialogFragment.newInstance(new ProgressDialogFragment.ProgressInfo.ProgressInfoBuilder()
                        .setMessage(getString(AppResources.StringIds.e6))
                        .setCancelable(false)
                        .build());
                // The cancel listener is set before show so it is in place as soon as the dialog
                // exists.
                progFrag.setCancelListener(cancelListener);
                progFrag.show(fManager, PROGRESS_DIALOG_TAG);
                // Runs the show transaction now so a second call right after finds the dialog by
                // tag and skips it.
                fManager.executePendingTransactions();
            }

        } catch (Exception e) {
            log.error("showProgressDialog exception:\n", e);
        }
    }

    @UiThread
    public void showProxyAuthDialog() {
        try {
            final FragmentManager fManager = getParentFragmentManager();
            DialogFragment dialog = (DialogFragment) fManager
                    .findFragmentByTag(PROXY_AUTH_DIALOG_TAG);
            if (dialog != null) {
                log.warn("Fragment TAG:{} still in showing, skip", PROXY_AUTH_DIALOG_TAG);
            } else {
                ProxyAuthDialogFragment proxyDialog = new ProxyAuthDialogFragment();
                proxyDialog.setClickListener(proxyAuthListener);
                proxyDialog.show(fManager, PROXY_AUTH_DIALOG_TAG);
            }
        } catch (Exception e) {
            log.error("Show ProxyDialog exception:\n", e);
        }
    }

    /**
     * When input is valid, it also clears any error left by showPasswordError, so a 102 message
     * disappears once the user enters a usable code.
     */
    public void updateSubmitState() {
        if (inputValid) {
            binding.codeLayout.setError(null);
            binding.codeLayout.setErrorEnabled(false);
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
    }


    /**
     * Updated only through the validator's onValidityChanged and read by the Enter listener,
     * updateSubmitState and onClick.
     */
    private boolean inputValid = false;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Preferences must be loaded before setupViews, which reads and writes the trust flag
        // through them.
        preferences = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        setupViews(v);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                log.trace("");
                if (viewModel != null) {
                    // The in-flight login is cancelled before popping, so a late result is not
                    // acted on after the user has left.
                    viewModel.cancelLogin();
                }
                getParentFragmentManager().popBackStack();
            }
        });
        // The view lifecycle owner stops delivery once the view is destroyed; LiveData hands the
        // latest stored result to a new view when it becomes active, so an activity-scoped state
        // can be replayed here.
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), this);
    }

    /*
     * Callbacks
     */
    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            log.warn("Activity had detached");
            return;
        }

        {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        int id = view.getId();
        // Only the login button is handled; clicks from other views are ignored after the keyboard
        // is hidden.
        if (id == R.id.login_btn) {
            log.trace("SIGIN/SIGOUT");
            // The feature state is reset before the network check, so it is cleared even when the
            // login is then aborted.
            FeatureViewModel.getInstance().reset();
            if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                // With invalid input the click does nothing further, and no dialog is shown.
                if (inputValid) {
                    // The code is trimmed before sending, and the trust flag comes from the
                    // checkbox at click time.
                    viewModel.loginWithPassword(binding.codeLayout.getEditText().getText().toString().trim(), binding.trustDeviceCb.isChecked());
                }
            } else {
                log.warn("network is not available, abort login");
                showLoginFailedDialog(
                        getString(AppResources.StringIds.U5),
                        getString(AppResources.StringIds.Z5));
            }
        }
    }
}
