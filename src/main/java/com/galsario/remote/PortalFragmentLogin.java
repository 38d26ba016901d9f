/*
 * Drives the sign-in screen. It binds the email, password and gateway fields, tracks their
 * validity to enable the login button, and offers a dropdown of stored users read through
 * ServerUserViewModel. A LaunchController holds the account being entered, and a LoginViewImpl
 * performs the login dialogs and steps; both call back into this fragment through interfaces.
 * Progress arrives as Resource<LoginResult> updates from the activity-scoped LoginViewModel and is
 * routed to error handling, a team check, or the hand-off to PortalActivity. userCache keeps User
 * rows keyed by userId so later steps can read them synchronously, and several one-shot LiveData
 * observers fill it.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.braravik.json.BraravikRestPassword;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.braravik.security.TrustStore;
import com.galsario.braravik.service.DownloadService;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.utils.UserAccountMapper;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModelFactory;
import com.galsario.remote.database.viewmodel.TeamListViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.LoginMoreActionDialog;
import com.galsario.remote.dialog.ProgressDialogFragment2;
import com.galsario.remote.dialog.SwitchToSTBDialog;
import com.galsario.remote.dialog.fingerprint.FingerprintDialog;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.launch.LaunchController;
import com.galsario.remote.launch.LaunchState;
import com.galsario.remote.login.LoginResult;
import com.galsario.remote.login.LoginCallback;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.login.LoginView2;
import com.galsario.remote.login.LoginViewImpl;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.login.PasswordToggle;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.FragmentPrefsWebView;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.adapters.RecyclerViewAdapters.AccountSwitchViewAdapter;
import com.galsario.remote.policy.AppLinkPolicy;
import com.galsario.remote.policy.DefaultAppLinkPolicy;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;
import com.galsario.remote.security.FingerprintHelper;
import com.galsario.remote.sso.WebViewFragment;
import com.galsario.remote.update.InstallHelper;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.utils.PlayStoreHelper;
import com.galsario.remote.utils.RegexUtils;

import common.CommonResources;
import app.ui.binding.AccountSwitchBinding;
import app.ui.binding.LoginFormBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single object serves as the click, focus, login-result and fragment-result listener. The
 * result observer is attached in onViewCreated and removed in onDestroyView, both tied to the view
 * lifecycle owner.
 */
public class PortalFragmentLogin extends Fragment implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        Observer<Resource<LoginResult>>,
        AccountSwitchViewAdapter.AccountSwitchViewItemClickListener, FragmentResultListener {
    public static final String TAG = "LoginFragment";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    /**
     * Every pending callback and message on this handler is removed in onPause.
     */
    private final Handler handler = new Handler();

    /**
     * Static, so every instance shares it. onCreate resets it and then reads EMPTY_EMAIL_TEXT from
     * the activity intent. bindViews passes it to accountController.launch, and onCreateView
     * resets it right after bindViews returns.
     */
    private static boolean emptyEmailText = false;

    private static final String STE_RESET_PASSWORD_TAG = "STEResetPasswordFragmentTag";
    private static final String STAY_LOGIN_TIP_TAG = "STAY_LOGIN_TIP";
    private LoginFormBinding binding;
    private PasswordToggle passwordFieldHelper;
    private AppPreferences appPrefs;

    private PopupWindow accountPopup;
    private AccountSwitchViewAdapter accountAdapter;

    /**
     * Written by the gateway-field validator in bindViews.
     */
    private boolean accountFieldValid = false;
    /**
     * passwordValid and emailValid are written by the validators in bindViews and combined in
     * canSubmitLogin to enable or disable the login button.
     */
    private boolean passwordValid = false;

    private boolean emailValid = false;

    private LoginViewModel loginViewModel;
    private ServerUserViewModel userViewModel;

    /**
     * Tri-state. null means no decision yet, FALSE makes tryAutoSignIn return at once, and TRUE
     * lets it auto-login even with the stay-login box unchecked. It is set from saved state or the
     * AUTO_SIGNIN extra in onCreate, and set to false after each tryAutoSignIn and on login
     * completion.
     */
    private Boolean needAutoLogin;

    private KeyStoreManager certificateManager;
    private LoginView loginRepository;

    /**
     * Link parsed from the launching intent, or null. When set, bindViews launches the controller
     * in URI mode, refreshAccountList may pre-fill the form from a stored user, and goToMainScreen
     * tells the activity the account came from a link.
     */
    private AppLinkInfo linkUri;

    /**
     * Set true once tryAutoSignIn starts an automatic login. LoginViewImpl reads it through
     * isEnabled, which also requires that the launch state report no account change.
     */
    private boolean autoSignInPending = false;

    /**
     * Lookups use AccountItem.getAccountKey(), so a hit needs that key to equal the userId the row
     * was stored under. Entries are only added or replaced here, from several observers.
     */
    final Map<String, User> userCache = new ConcurrentHashMap<>();

    /**
     * Single-entry cache owned by getAccountPrefs. It is rebuilt whenever the requested account id
     * differs from the cached account name.
     */
    private UserPrefs cachedAccountPrefs;

    /**
     * Becomes true when the fingerprint dialog answers for purpose 2, which lets the next
     * goToMainScreen skip the fingerprint step for the rest of this instance.
     */
    private boolean securityChecked;

    /**
     * Set when any team loaded after a successful login has positive STB time left. Nothing here
     * sets it back to false.
     */
    private boolean hasPendingTransfer = false;

    /**
     * LoginViewImpl gets the activity lazily through getActivity. The listener reacts to its login
     * events, and the dependencies object hands over this fragment's collaborators. The getters
     * read the fields on each call, so values assigned later in onCreate are still seen even
     * though this object is built during field initialisation.
     */
    private final LoginView2 loginView = new LoginViewImpl(this::getActivity, new LoginView2.LoginViewListener() {
        @Override
        public void onCancelled() {
            // Persists the account currently held by the launch state. The returned item is not
            // needed on cancel.
            accountController.getState().getAndSaveAccount();
        }

        @Override
        public void onDismissed() {
            // Runs the login-mode text's click handler, which flips the login mode between 0 and 1
            // and reloads the account list.
            binding.loginModeText.performClick();
        }

        @Override
        public void onOpenUrl(String url) {
            try {
                // Clears the stored result and re-enables the inputs and login button before
                // leaving the app, as the ERROR branch of onChanged does, so the form is usable on
                // return.
                loginViewModel.clearResult();
                setLoginButtonEnabled(canSubmitLogin());
                binding.emailInput.setEnabled(true);
                binding.pwdInput.setEnabled(true);
                binding.gatewayInput.setEnabled(true);

                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NO_HISTORY keeps the opened viewer out of the history stack once
                // the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
            } catch (Exception e) {
                // Any failure to open the URL, including no handling activity, is only logged.
                LOG.warn("open url error :\n", e);
                if (e instanceof ActivityNotFoundException) {
                }
            }
        }

        @Override
        public void onForgotPassword() {
            // Goes through onClick for the login button, which rebuilds the account from the
            // inputs and hands it to loginView again.
            binding.loginButton.performClick();
        }

        @Override
        public void onCertificateTrusted(@NonNull String host, @NonNull X509Certificate certificate) {
            // The certificate is stored and TrustStore listeners are notified before the
            // certificate check is switched off and the login is retried, so the retry already
            // sees the new trust entry.
            certificateManager.addTrustCertificate(host, certificate);
            certificateManager.store();
            TrustStore.getInstance().notifyListeners();
            LookupConfig.getInstance().setCertificateCheck(false);
            binding.loginButton.performClick();
        }

        @Override
        public void onSignUp() {
            // Saves the entered account and immediately tries it. tryAutoLogin chooses between the
            // fingerprint dialog, a direct submit, or nothing.
            final AccountItem account = accountController.getState().getAndSaveAccount();
            tryAutoLogin(account);
        }

        @Override
        public void onLogout() {
            binding.loginButton.performClick();
        }

        @Override
        public void onLoginCompleted() {
            // Stops further automatic attempts and cancels the view model's running login.
            setNeedAutoLogin(false);
            loginViewModel.cancelLogin();
        }

        @Override
        public void onLoginStateChanged(boolean saved) {
            if (saved) {
                // Only a saved login state moves on, using the account the launch state currently
                // holds.
                goToMainScreen(accountController.getState().getAccount());
            }
        }

        @Override
        public void onAccountChanged(AccountItem account) {
            LOG.trace("");
        }

        @Override
        public void onReset() {
            // Ticks the policy box, which bindViews hides, and submits only when the login button
            // is enabled, which follows canSubmitLogin at the last validation.
            binding.acceptPolicyCheckbox.setChecked(true);
            if (binding.loginButton.isEnabled()) {
                binding.loginButton.performClick();
            }
        }
    }, new LoginViewImpl.LoginViewDependencies() {
        @Override
        public KeyStoreManager getHolder() {
            return certificateManager;
        }

        @Override
        public LoginView getLoginRepository() {
            return loginRepository;
        }

        @Override
        public Fragment getFragment() {
            return PortalFragmentLogin.this;
        }

        @Override
        public LoginViewModel getLoginStore() {
            return loginViewModel;
        }

        @Override
        public AppPreferences getPreference() {
            return appPrefs;
        }

        @Override
        public boolean isSpecialFlag() {
            // True only for a parsed link that reports itself pending; false without a link.
            return linkUri != null && linkUri.isPending();
        }

        @Override
        public BraravikCipherBean getKeyStore() {
            // null when no link was parsed.
            return linkUri != null ? linkUri.getKeyStore() : null;
        }

        @Override
        public boolean isEnabled() {
            // Auto sign-in counts only when it was started and the user has not changed the
            // account since.
            final boolean userChanged = accountController.getState().isChanged();
            return autoSignInPending && !userChanged;
        }

        @Override
        public UserPrefs getAccountSettings(AccountItem account) {
            return getAccountPrefs(account);
        }

        @Override
        public ServerUserViewModel getTeamRepository() {
            return userViewModel;
        }

        @Override
        public boolean isOfflineAllowed() {
            // Offline use follows the stay-login checkbox, whose changes are also persisted
            // through appPrefs.setStayLogin.
            return binding.stayLoginCheckbox.isChecked();
        }

        @Override
        public FragmentResultListener getNavigationState() {
            return PortalFragmentLogin.this;
        }

        @Override
        public boolean isShowing() {
            return PortalFragmentLogin.this.isFingerprintDialogShowing();
        }
    });

    private boolean isFingerprintDialogShowing() {
        // Treats any fragment tagged DialogFingerprint in the activity's manager as a showing
        // dialog. It needs the fragment to be attached, since getActivity is dereferenced.
        final FingerprintDialog dialog = (FingerprintDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag("DialogFingerprint");
        return dialog != null;
    }

    private boolean isEmailEntryEnabled() {
        // Always true, so canSubmitLogin depends only on the email and password flags, and the
        // Enter-key handlers never take their gateway-focus branch.
        return true;
    }

    private boolean isPasswordReady() {
        // Login mode 1 needs no password; otherwise the password validator must have passed.
        // Example: mode 0 with an empty password gives false, while mode 1 with the same empty
        // field gives true.
        return passwordValid || appPrefs.getLoginMode() == 1;
    }

    private boolean canSubmitLogin() {
        // Gate for the login button, the Enter keys, onItemClick and tryAutoLogin.
        return isEmailValid() && isPasswordReady() && isEmailEntryEnabled();
    }

    private boolean isStayLoginEnabled() {
        // Same mode test as isPasswordReady; its value is the flag passed to every SsoQuery.
        return appPrefs.getLoginMode() == 1;
    }

    private boolean isEmailValid() {
        return emailValid;
    }

    /**
     * Holds the account being edited. Its LaunchView callbacks give it the application's login
     * callback, the preferences, the form widgets, and lookups and writes against userCache and
     * userViewModel.
     */
    final LaunchController accountController = new LaunchController(new LaunchState.LaunchView() {
        @Override
        public LoginCallback getLoginStatus() {
            return ((RemoteApp) getActivity().getApplication()).getLoginCallback();
        }

        @Override
        public AccountItem getInputAccount() {
            // Returns null when detached or when the current session has no account id. Otherwise
            // it prefers the cached stored copy of that account, so stored fields are carried
            // over, and falls back to the session's own item.
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }

            final AccountItem account = ((RemoteApp) getActivity()
                    .getApplication()).getLoginCallback().getCurrentSession();
            if (account != null && !TextUtils.isEmpty(account.accountId)) {
                final AccountItem found = findAccount(account.getAccountKey());
                return found != null ? found : account;
            } else {
                return null;
            }
        }

        @Override
        public AppPreferences getPreferences() {
            return appPrefs;
        }

        @Override
        public PasswordToggle getLoginHelper() {
            return passwordFieldHelper;
        }

        @Override
        public EditText getPasswordInput() {
            return binding.emailInput;
        }

        @Override
        public CheckBox getRememberCheckBox() {
            return binding.stayLoginCheckbox;
        }

        @Override
        public EditText getEmailInput() {
            return binding.gatewayInput;
        }

        @Override
        public void setLastAccount(final String userId) {
            // Clears one key on the cached user and writes the row back: the secondary key for SSO
            // users, the primary key for others. A user missing from userCache is left untouched
            // and nothing is written.
            final User user = userCache.get(userId);
            if (user != null) {
                if (user.isSso()) {
                    LOG.trace("reset teamId for SSO");
                    user.setSecondaryKey(null);
                } else {
                    LOG.trace("reset teamId");
                    user.setPrimaryKey(null);
                }
                userViewModel.write(user);
            }
        }

        @Override
        public AccountItem findAccount(String userId) {
            // Only users already in userCache are found; no query is made, so a miss before the
            // caches are filled returns null.
            final User user = userCache.get(userId);
            if (user != null) {
                return UserAccountMapper.toAccount(user);
            } else {
                return null;
            }
        }

        @Override
        public boolean isRememberChecked() {
            // Remember-me follows login mode 1, not the checkbox state.
            return appPrefs.getLoginMode() == 1;
        }
    });

    /**
     * Parses the intent data only for actions AppLinkPolicy supports. A missing or unsupported
     * action leaves linkUri unchanged, so the result also reflects any link parsed earlier.
     */
    private boolean handleIntent(Intent intent) {
        LOG.trace("intent:{}", intent);

        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            if (AppLinkPolicy.isSupportedAction(action)) {
                linkUri = new DefaultAppLinkPolicy().parseLink(intent.getData());
            } else {
                LOG.warn("PortalFrag handleIntent invalid intent action:{}", action);
            }
        }
        final boolean ret = (linkUri != null);

        LOG.trace("is Uri Launch ret:{}, linkUri:{}", ret, linkUri);
        return ret;
    }

    /**
     * Wires every widget on a freshly inflated binding and then starts the launch flow. It needs
     * appPrefs, userViewModel, accountAdapter and linkUri from onCreate, and it must run before
     * the view is returned.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        binding.loginButton.setOnClickListener(this);
        binding.forgotPasswordText.setPaintFlags(
                binding.forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.forgotPasswordText.setOnClickListener(this);
        // Underlined and clickable but hidden; forgot-password is reached through the more-actions
        // dialog.
        binding.forgotPasswordText.setVisibility(View.GONE);

        binding.trialText.setPaintFlags(binding.trialText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.trialText.setOnClickListener(this);
        binding.loginModeText.setPaintFlags(binding.loginModeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.loginModeText.setOnClickListener(this);
        binding.gatewayLayout.setVisibility(View.GONE);
        binding.trialText.setVisibility(View.GONE);
        binding.signupText.setVisibility(View.VISIBLE);
        binding.signupText.setPaintFlags(binding.signupText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.signupText.setOnClickListener(this);
        binding.stayLoginTip.setVisibility(View.GONE);
        binding.stayLoginTip.setOnClickListener(v -> showStayLoginTip());

        // Created before accountController.launch further down, since the controller's view
        // exposes it through getLoginHelper.
        passwordFieldHelper = new PasswordToggle(binding.pwdInput, binding.pwdLayout);

        binding.stayLoginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is persisted immediately as the stay-login preference.
                appPrefs.setStayLogin(isChecked);
            }
        });

        binding.emailLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountDropdown();
            }
        });

        binding.emailInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacts only to an Enter key-up and consumes it; key-down and other keys fall
                // through. A submittable form is sent; otherwise focus moves to the password field
                // when it is the part still missing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    if (canSubmitLogin()) {
                        binding.loginButton.performClick();
                    } else {
                        if (!isEmailEntryEnabled()) {
                            binding.gatewayInput.requestFocus();
                        } else if (!isPasswordReady()) {
                            binding.pwdInput.requestFocus();
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        binding.pwdInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same as the email field, except that a form that cannot be submitted moves focus
                // back to the email field when the email is invalid. A missing password alone
                // leaves focus in place.
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    if (canSubmitLogin()) {
                        binding.loginButton.performClick();
                    } else {
                        if (!isEmailEntryEnabled()) {
                            binding.gatewayInput.requestFocus();
                        } else {
                            if (!emailValid) {
                                binding.emailInput.requestFocus();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Each validator reports changes in validity. Its callback stores the flag and
        // re-evaluates the login button, so the button tracks the latest input.
        new InputValidator<String>(binding.emailInput) {

            @Override
            protected void onValidationChanged(boolean isValid) {
                emailValid = isValid;
                refreshLoginButton();
            }

            @Override
            protected boolean isValid(String value) {
                // Surrounding whitespace is ignored before the loose email check.
                return RegexUtils.isLooseEmail(value.trim());
            }
        };

        new InputValidator<String>(binding.pwdInput) {

            @Override
            protected void onValidationChanged(boolean isValid) {
                passwordValid = isValid;
                refreshLoginButton();
            }

            @Override
            protected boolean isValid(String value) {
                // Any non-blank value passes. Example: three spaces trim to length 0 and fail,
                // while " a " trims to length 1 and passes.
                return value.trim().length() > 0;
            }
        };

        new InputValidator<String>(binding.gatewayInput) {

            @Override
            protected void onValidationChanged(boolean isValid) {
                accountFieldValid = isValid;
                refreshLoginButton();
            }

            @Override
            protected boolean isValid(String value) {
                return value.trim().length() > 0;
            }
        };

        // The popup content is inflated without a parent and kept for the fragment's view life.
        // refreshAccountList looks up the empty-state text and the list inside it.
        final AccountSwitchBinding accountUIBinding = AccountSwitchBinding.inflate(getLayoutInflater(), null, false);

        accountPopup = new PopupWindow(accountUIBinding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable and outside-touchable, so a touch outside it dismisses it.
        accountPopup.setOutsideTouchable(true);

        accountUIBinding.accountSwitchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        accountUIBinding.accountSwitchRecyclerView.setAdapter(accountAdapter);

        accountUIBinding.accountSwitchRecyclerView.addOnItemTouchListener(
                new RecyclerItemTouchListener(getContext(), accountUIBinding.accountSwitchRecyclerView,
                        new RecyclerItemTouchListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Touch path for a row: it dismisses the popup, sets the login
                                // mode from the item's license, reloads the list, refills the
                                // fields from the item and tries the item's connect request.
                                LOG.trace("position:{}", position);
                                accountPopup.dismiss();
                                final UserAccountItem item = (UserAccountItem) view.getTag();

                                // A clear license bit 0 selects mode 1 and a set bit selects mode
                                // 0. Example: bit 0 set gives mode 0, so isPasswordReady needs a
                                // valid password again.
                                appPrefs.setLoginMode(!item.license.isSet(0) ? 1 : 0);
                                refreshAccountList();

                                binding.emailInput.setText(item.name);
                                passwordFieldHelper.setText(item.uuid);
                                binding.gatewayInput.setText(item.hostName);
                                tryAutoLogin(item.toConnectRequest().build());
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                LOG.trace("view:{} position:{}", view, position);
                            }
                        }));

        // prefill with current account
        final AccountItem account = ((RemoteApp) getActivity()
                .getApplication()).getLoginCallback().getCurrentSession();
        // The controller is launched before the stored user is looked up, so it starts from the
        // session account and is refreshed once the query answers.
        if (linkUri != null) {
            accountController.launch(LaunchController.LaunchMode.URILaunch, linkUri, emptyEmailText);
        } else {
            accountController.launch(LaunchController.LaunchMode.Standard, null, emptyEmailText);
        }
        // With a session account, the stored user is fetched once and tryAutoSignIn waits for that
        // answer, so the cache and controller are refreshed first. Without a session, or when no
        // LiveData is returned, it runs at once.
        if (account != null && !TextUtils.isEmpty(account.accountId)) {
            final String userId = account.getAccountKey();
            final LiveData<User> userLiveData = userViewModel.getLiveByQuery(new SsoQuery(userId, isStayLoginEnabled()));
            if (userLiveData == null) {
                tryAutoSignIn();
            } else {
                // Observed without a lifecycle owner and removed on its first emission, so it runs
                // once and is not tied to the view lifecycle.
                userLiveData.observeForever(new Observer<User>() {
                    @Override
                    public void onChanged(User data) {
                        userLiveData.removeObserver(this);
                        if (data != null) {
                            userCache.put(data.userId, data);
                        }
                        if (accountController != null) {
                            final AccountItem accountItem = data != null ? UserAccountMapper.toAccount(data) : null;
                            // Refreshes with the stored copy when the row exists, or else with the
                            // session account.
                            accountController.refresh(accountItem != null ? accountItem : account);

                            tryAutoSignIn();
                        }
                    }
                });
            }
        } else {
            tryAutoSignIn();
        }

        // The policy checkbox and its title are hidden; onReset still ticks the box in code.
        binding.acceptPolicyCheckbox.setVisibility(View.GONE);
        binding.acceptPolicyTitle.setVisibility(View.GONE);
        binding.moreText.setPaintFlags(binding.moreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // With a usable email, a cache miss queries the user through a one-shot LoginUserCallback,
        // which fills the cache before the dialog opens. A cache hit or a null query opens the
        // dialog at once. Without a valid email, the dialog opens with no account, which turns the
        // fingerprint option off.
        binding.moreText.setOnClickListener(v -> {
            if (isEmailValid() && isEmailEntryEnabled()) {
                final AccountItem account2 = accountController.getState().getAccount();
                final User user = userCache.get(account2.getAccountKey());
                if (user == null) {
                    final LiveData<User> observeQuery = userViewModel.getLiveByQuery(new SsoQuery(account2.getAccountKey(), isStayLoginEnabled()));
                    if (observeQuery != null) {
                        final LoginUserCallback callback = new LoginUserCallback(this, observeQuery, account2);
                        observeQuery.observeForever(callback);
                    } else {
                        showLoginMoreActions(account2);
                    }
                } else {
                    showLoginMoreActions(account2);
                }
            } else {
                showLoginMoreActions(null);
            }

        });
        binding.moreText.setVisibility(View.VISIBLE);
        // Loads the stored users into the popup once the view is wired.
        refreshAccountList();
    }

    /**
     * Package-visible so LoginUserCallback can call it. Fingerprint is offered only when the
     * account has an activation code and its prefs enable legacy mode; forgot is always on and
     * signup always off. A call while a dialog tagged LoginMoreActionDialog exists does nothing.
     */
    final void showLoginMoreActions(@Nullable final AccountItem account) {
        LOG.trace("");
        if (getActivity() == null) {
            return;
        }
        final boolean fingerprintEnabled = account != null ? account.hasActivationCode() : false;
        final boolean legacyModel = account != null ? getAccountPrefs(account).isLegacyModeEnabled() : false;
        final LoginMoreActionDialog existDialog = (LoginMoreActionDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag("LoginMoreActionDialog");
        if (existDialog != null) {
            LOG.trace("LoginMoreActionDialog dialog has show!");
            return;
        }
        final LoginMoreActionDialog.LoginMoreOptions options = new LoginMoreActionDialog.LoginMoreOptions.LoginMoreOptionsBuilder()
                .setHasFingerprint(legacyModel && fingerprintEnabled)
                .setHasForgot(true)
                .setHasSignup(false)
                .build();
        final LoginMoreActionDialog dialog = (LoginMoreActionDialog) LoginMoreActionDialog.newInstance(options);
        dialog.setCallback(new LoginMoreActionDialog.LoginMoreActionCallback() {
            @Override
            public void onFingerprintClick() {
                LOG.trace("");
                // Purpose 0: in showFingerprintDialog a failed result for it clears the password
                // field.
                showFingerprintDialog(account, 0);
            }

            @Override
            public void onSignupClick() {
                LOG.trace("");

            }

            @Override
            public void onForgotClick() {
                LOG.trace("");
                onForgotPassword();
            }
        });
        // Any exception from show, such as an IllegalStateException after the activity state was
        // saved, is swallowed and no dialog appears.
        try {
            dialog.show(getActivity().getSupportFragmentManager(), "LoginMoreActionDialog");
        } catch (Exception e) {
        }
    }

    /**
     * loginView restores its own state. If a WebViewFragment survived recreation in the activity's
     * manager, this fragment re-registers for its result so onFragmentResult still receives it.
     */
    private void restoreState(final Bundle savedInstanceState) {
        LOG.trace("");
        if (savedInstanceState != null) {
            loginView.restoreState(savedInstanceState);
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm.findFragmentByTag("WebViewFragment") != null) {
                fm.setFragmentResultListener("WebViewFragment", this, this);
            }
        }
    }

    private void setNeedAutoLogin(final boolean value) {
        // Writes and logs only on an actual change, and the first call from null always writes.
        // Example: null to false writes, and a following false is skipped.
        if (needAutoLogin == null || needAutoLogin != value) {
            needAutoLogin = value;
            LOG.trace("bNeedAutoLogin --> {}", value);
        }
    }

    /**
     * show account dropdown
     */
    private void showAccountDropdown() {
        // The list is reloaded on every open. The popup takes the email field's current width and
        // is anchored under it, and the soft keyboard is hidden while it shows.
        refreshAccountList();
        accountPopup.setWidth(binding.emailInput.getWidth());
        accountPopup.showAsDropDown(binding.emailInput);
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.emailInput.getWindowToken(), 0);
        }
    }

    /**
     * The purpose travels to the dialog and back in onResult. A failed purpose 0 clears the
     * password. Purpose 2 marks securityChecked and continues to the main screen whether or not it
     * succeeded. Only one dialog tagged DialogFingerprint exists at a time.
     */
    private void showFingerprintDialog(AccountItem account, int purpose) {
        LOG.trace("purpose:{}", purpose);
        if (getActivity() != null) {
            final FingerprintDialog existDialog = (FingerprintDialog) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("DialogFingerprint");
            if (existDialog != null) {
                LOG.trace("dialog has show!");
                return;
            }
            final FingerprintDialog dialog = FingerprintDialog.newInstance
                    (new FingerprintDialog.FingerprintArgs.Builder()
                            .setAccount(account)
                            .setPurpose(purpose)
                            .build());
            dialog.setCallback(new FingerprintDialog.FingerprintCallback() {
                @Override
                public void onKeyRemoved(final String userId) {
                    // Clears the passwords on the cached User object for that id; a null id or an
                    // uncached user is skipped.
                    if (userId != null) {
                        LOG.trace("update the user due to fingerprint invalidated");
                        final User user = userCache.get(userId);
                        if (user != null) {
                            user.setPasswords(null, null, null);
                        }
                    }
                }

                @Override
                public void onResult(boolean success, int onResultPurpose) {
                    if (onResultPurpose == 0) {
                        if (!success) {
                            binding.pwdInput.setText("");
                        }
                    } else if (2 == onResultPurpose) {
                        securityChecked = true;
                        goToMainScreen(account);
                    }
                }
            });
            try {
                dialog.show(getActivity().getSupportFragmentManager(), "DialogFingerprint");
                // Runs the show transaction at once, so the tag check at the top finds the dialog
                // on any immediate second call.
                getActivity().getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                LOG.error("show DialogFingerprint error:\n", e);
            }
        }
    }

    private void onForgotPassword() {
        navigateToForgotPassword();
    }

    /**
     * Registered during field initialisation, because registerForActivityResult has to be called
     * before the fragment is created. It handles the document picker started in
     * downloadListener.onSuccess, copying apk/remote_desk_arm.apk from the app's external files
     * directory into the chosen Uri. A cancelled picker returns no data, so nothing is copied.
     */
    private final ActivityResultLauncher<Intent> apkExportLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (getContext() == null) {
                            return;
                        }

                        // 將本地端 apk 檔案複製到新路徑。
                        if (result.getData() == null || result.getData().getData() == null) {
                            return;
                        }
                        Uri sourceApkUri = result.getData().getData();
                        final File filesDir = getContext().getApplicationContext().getExternalFilesDir(null);
                        final String apkDirectoryPath = new File(filesDir, "apk").getAbsolutePath();
                        final File sourceApkFile = new File(apkDirectoryPath, "remote_desk_arm.apk");
                        copyApkToUri(getContext(), sourceApkUri, sourceApkFile);

                    });

    private final String INSTALL_PERMISSION_TAG = "InstallPackagePermissionDialog";

    /**
     * Returns from the unknown-sources settings screen. If installing is now allowed, it opens the
     * APK whose path the update manager's current state holds, which is read as a DownloadedState.
     */
    private final ActivityResultLauncher<Intent> unknownSourcesLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (getContext() == null) {
                            return;
                        }
                        final UpdateManager updateManager = ((RemoteApp) getContext().getApplicationContext()).getUpdateManager();
                        if (InstallHelper.canInstallPackages(getContext().getApplicationContext())) {
                            LOG.debug("Permission granted. Installing APK...");

                            // Install App
                            UpdateManager.UpdateState.DownloadedState downloadedState =
                                    (UpdateManager.UpdateState.DownloadedState) updateManager.getState().getValue();
                            InstallHelper.openApkFile(getContext().getApplicationContext(), downloadedState.getApkPath());
                        } else {
                            LOG.debug("Permission NOT granted. Skip to install APK...");
                        }
                    }
            );

    /**
     * Non-cancelable dialog guarded by INSTALL_PERMISSION_TAG. Cancel does nothing, and the
     * settings button launches unknownSourcesLauncher, whose result decides whether installation
     * proceeds.
     */
    private void showInstallPermissionDialog() {
        if (getActivity() == null) {
            return;
        }

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final DialogFragment existDialog = (DialogFragment) fm.findFragmentByTag(INSTALL_PERMISSION_TAG);
        if (existDialog != null) {
            // Skip this dialog because it had showed.
            return;
        }

        final DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(String.format(getString(AppResources.StringIds.installPermissionTitle), getString(AppResources.StringIds.appName)))
                .setMessage(getString(AppResources.StringIds.installPermissionMessage))
                .setCancelable(false)
                .setNeutralButton(
                        getString(CommonResources.CommonStrings.cancel),
                        (dialog1, which) -> {

                        }
                )
                .setPositiveButton(getString(AppResources.StringIds.installPermissionSettings), (dialog2, which) -> {
                    try {
                        Intent intent = InstallHelper.getUnknownSourcesIntent(getContext());
                        unknownSourcesLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                    } catch (Exception e) {
                        LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                    }
                })
                .create();
        try {
            dialog.show(fm, INSTALL_PERMISSION_TAG);
            fm.executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showFailedDialogWithLogout exception:\n", e);
        }
    }

    /**
     * A legacy-mode account whose cached user has no biometric password goes through the
     * fingerprint dialog with purpose 2 when the device and SDK support fingerprints. That dialog
     * sets securityChecked and calls back here, so the second pass reaches PortalActivity.
     */
    private void goToMainScreen(AccountItem account) {
        // check fingerprint
        final UserPrefs prefs = getAccountPrefs(account);
        if (!securityChecked && prefs.isLegacyModeEnabled()) {
            final User user = userCache.get(account.getAccountKey());
            final boolean hasFingerprint = user != null ? user.hasBiometricPwd() : false;

            if (FingerprintHelper.isFingerprintAvailable(getContext()) && FingerprintHelper.isSdkSupported() && !hasFingerprint) {
                showFingerprintDialog(account, 2);
                return;
            }
        }

        ((PortalActivity) getActivity()).onAccountSelected(account, linkUri != null);
    }

    private void navigateToForgotPassword() {
        LOG.trace("");
        // Without a view there is no NavController to find, so it returns.
        if (getView() == null) {
            return;
        }

        try {
            NavController navController = NavHostFragment.findNavController(this);
            final Bundle args = new Bundle();
            // The current email text is passed to the forgot-password screen under the key email.
            args.putString("email", binding.emailInput.getEditableText().toString());
            navController.navigate(AppResources.Id.fragmentForgotPwd, args);
        } catch (Exception e) {
            LOG.warn("NavController navigate fragmentForgotPwd exception:\n", e);
        }
    }

    private void navigateToSignup() {
        LOG.trace("");
        // The destination comes from the STB flavor policy; a value of 0 stops navigation.
        final int destinationId = FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getTitleResId();
        if (destinationId == 0) {
            return;
        }

        try {
            NavController navController = NavHostFragment.findNavController(this);
            navController.navigate(destinationId);
        } catch (Exception e) {
            LOG.error("NavController navigate portalFragmentSignup exception:\n", e);
        }
    }

    private void showStayLoginTip() {
        // Shows at most one informational dialog under STAY_LOGIN_TIP_TAG; show failures are
        // ignored. It needs an attached activity.
        final CommonDialog existing = (CommonDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag(STAY_LOGIN_TIP_TAG);
        if (existing == null) {
            final DialogFragment dialog = new CommonDialog.Builder()
                    .setMessage(getString(AppResources.StringIds.stayLoginTip))
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                    .create();
            try {
                dialog.show(getActivity().getSupportFragmentManager(), STAY_LOGIN_TIP_TAG);
            } catch (Exception ignorred) {
            }
        } else {
            LOG.trace("dialog has show!");
        }
    }

    private void showResetPasswordDialog(final String title, final String message) {
        if (getActivity() == null) {
            return;
        }

        // Uses the child fragment manager, unlike the other dialogs here, so the tag check only
        // sees dialogs hosted by this fragment.
        final FragmentManager fm = getChildFragmentManager();
        final DialogFragment existDialog = (DialogFragment) fm.findFragmentByTag(STE_RESET_PASSWORD_TAG);
        if (existDialog != null) {
            return;
        }

        final DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                .setCancelable(true)
                .create();
        try {
            dialog.show(fm, STE_RESET_PASSWORD_TAG);
            fm.executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showSTEResetPasswordDialog exception:\n", e);
        }
    }

    /**
     * Shown after a successful login when a team has STB time left. Cancel continues the normal
     * success path with lastResource. Confirm tries, in order, launching the business app, opening
     * its store page, a view intent for the APK, and finally the in-app download.
     */
    private void showSwitchToStbDialog() {
        LOG.trace("");
        if (getActivity() == null) {
            return;
        }
        SwitchToSTBDialog dialog1 = (SwitchToSTBDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag("SwitchToSTBDialog");

        if (dialog1 == null) {
            try {
                final SwitchToSTBDialog dialog = new SwitchToSTBDialog();
                dialog.setListener(new SwitchToSTBDialog.SwitchToSTBListener() {
                    @Override
                    public void onCancel() {
                        onLoginSuccess(lastResource);
                    }

                    @Override
                    public void onConfirm() {
                        if (getContext() == null) {
                            return;
                        }
                        if (PlayStoreHelper.isBusinessAppInstalled(getContext())) {
                            PlayStoreHelper.launchBusinessApp(getContext());
                            return;
                        } else if (PlayStoreHelper.isPlayStoreInstalled(getContext())) {
                            PlayStoreHelper.openBusinessAppInStore(getContext());
                            return;
                        }

                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                ("https://download.vendor.example/droidclient/stb/remote_desk_arm.apk"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOG.warn("Exception:\n", e);
                            // When no activity can view the download, the session manager
                            // downloads it, reporting to downloadListener, and a progress dialog
                            // is shown.
                            final StbDownloadManager stbDownload = ((RemoteApp) getContext().getApplicationContext())
                                    .getSessionManager();
                            stbDownload.setAccount(downloadListener);
                            stbDownload.startDownload();

                            showStbDownloadDialog();
                        }
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "SwitchToSTBDialog");
                getActivity().getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                LOG.error("show DialogFingerprint error:\n", e);
            }
        } else {
            LOG.trace("dialog has show!");
        }
    }

    private void handleLoginError(@NonNull LoginResult result, final boolean reportToServer) {
        // Both resultCode and errorCode hold result.code. The switch pairs them with isActive to
        // decide whether to save the account and show a server error instead of the usual result;
        // every other path ends in loginView.showLoginResult.
        final int resultCode = result.code;
        getString(AppResources.StringIds.loginFailed);
        final String displayMessage = result.getMessage();
        final int errorCode = result.code;
        final AccountItem account = result.getLoginInfo().getAccount();
        final LaunchState launchState = accountController.getState();
        switch (resultCode) {
            case -100:
            case 1:
            case 8:
                if (account.isActive() && (40409 == errorCode ||
                        41403 == errorCode ||
                        40402 == errorCode ||
                        41404 == errorCode)) {
                    final AccountItem toSave = launchState.getAndSaveAccount();
                    // An empty server message is replaced by the generic server-error string.
                    final String message = TextUtils.isEmpty(displayMessage) ? getString(AppResources.StringIds.serverError) : displayMessage;
                    loginView.showServerError(message);
                    return;
                }
                break;

            case 103: {
                // For code 103, a cached user whose verifyPwd accepts the server host has its
                // passwords cleared and written back, and any fingerprint dialog is closed, before
                // the result is shown.
                final User user = userCache.get(account.getAccountKey());
                if (user != null) {
                    if (user.verifyPwd(account.serverHost)) {
                        LOG.error("auth failed, invalidate the password");
                        user.setPasswords(null, null, null);
                        userViewModel.write(user);

                        dismissProgressDialog("DialogFingerprint");
                    }
                }
                if (account.isActive() && 41403 == errorCode) {
                    final AccountItem toSave = launchState.getAndSaveAccount();
                    final String message = TextUtils.isEmpty(displayMessage) ? getString(AppResources.StringIds.serverError) : displayMessage;
                    loginView.showServerError(message);
                    return;
                }
            }

            break;

            case 105: {
                if (account.isActive() && 41403 == errorCode) {
                    final AccountItem toSave = launchState.getAndSaveAccount();
                }
            }
            break;
        }
        loginView.showLoginResult(result, reportToServer);
    }

    private void dismissProgressDialog(final String tag) {
        // Looks up the tag in the activity's manager and dismisses any match. requireActivity
        // throws when detached, and that exception is caught and logged like any other.
        LOG.trace("tag:{}", tag);
        try {
            final DialogFragment dialog = (DialogFragment) requireActivity().getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }

    }

    /**
     * Keeps one UserPrefs and rebuilds it when none exists or its account name differs from
     * accountItem.accountId. Example: alternating calls for accounts a and b rebuild it on every
     * call, while repeated calls for a reuse it.
     */
    private UserPrefs getAccountPrefs(@NonNull AccountItem accountItem) {
        final UserPrefs prefs = cachedAccountPrefs;
        if (prefs != null) {
            final String accountId = prefs.getAccountName();
            if (!accountItem.accountId.equals(accountId)) {
                cachedAccountPrefs = new UserPrefs(getContext(), accountItem);
            }
        } else {
            cachedAccountPrefs = new UserPrefs(getContext(), accountItem);
        }
        return cachedAccountPrefs;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        // Collaborators are fetched before state is restored, because restoreState and the later
        // bindViews use them. Both view models are scoped to the activity, so they outlive this
        // fragment's recreation.
        final RemoteApp remoteApp = (RemoteApp) getActivity().getApplication();

        loginRepository = remoteApp.getLoginView();
        certificateManager = remoteApp.getServerRoom();
        appPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        loginViewModel = new ViewModelProvider(getActivity(), new LoginViewModelFactory(
                remoteApp.getLoginRepository(),
                remoteApp.getLoginStore(),
                loginRepository)).get(LoginViewModel.class);
        userViewModel = new ViewModelProvider(getActivity(), new ServerUserViewModelFactory(getContext())).get(ServerUserViewModel.class);
        accountAdapter = new AccountSwitchViewAdapter(getActivity(), userViewModel, this);

        if (savedInstanceState != null) {
            // Saved state is applied first; an intent carrying any extras then overrides it below.
            setNeedAutoLogin(savedInstanceState.getBoolean("bNeedAutoLogin"));
            restoreState(savedInstanceState);
        }

        // Reset before the extras are read, so a launch without EMPTY_EMAIL_TEXT does not keep the
        // static value left by an earlier instance.
        emptyEmailText = false;

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            LOG.trace("FORCE NOT SIGN IN");
            // An intent with extras but no AUTO_SIGNIN key gives false, which makes tryAutoSignIn
            // return at once.
            setNeedAutoLogin(bundle.getBoolean("AUTO_SIGNIN", false));
            emptyEmailText = bundle.getBoolean("EMPTY_EMAIL_TEXT", false);
        }

        LOG.trace("getIntent bNeedAutoLogin:{}",
                needAutoLogin);

        // Its result is not needed; linkUri is what the later steps read.
        handleIntent(getActivity().getIntent());
    }

    @Override
    public void onChanged(Resource<LoginResult> result) {
        LOG.trace("{}", result);
        if (result == null) {
            return;
        }

        switch (result.status) {
            case ERROR: {
                // Restores the inputs and button, closes the progress dialog and clears the stored
                // result so it is not handled twice. An error without data shows a plain alert
                // with the message.
                setLoginButtonEnabled(canSubmitLogin());
                binding.emailInput.setEnabled(true);
                binding.pwdInput.setEnabled(true);
                binding.gatewayInput.setEnabled(true);
                dismissProgressDialog("ProgressDialogFragment");
                loginViewModel.clearResult();
                if (result.data == null) {
                    loginView.showAlert(null, result.message);
                    return;
                } else {
                    handleLoginError(result.data, true);
                }
            }
            break;

            case SUCCESS: {
                // Before leaving, the teams for the current login are loaded. A team with STB time
                // left brings up the switch dialog instead of onLoginSuccess, and an empty list
                // goes straight on. Non-SUCCESS statuses do nothing, and the observer is tied to
                // the fragment lifecycle.
                final TeamListViewModel model = new ViewModelProvider(this).get(TeamListViewModel.class);
                model.loadTeams(((RemoteApp) getContext().getApplicationContext())
                        .getLoginRepository()
                        .get())
                        .observe(this, values -> {
                            if (values.status == Resource.Status.SUCCESS) {
                                if (values.data != null && !values.data.isEmpty()) {
                                    for (final TeamItem value : values.data) {
                                        // Example: teams with 0 and 30 time left set the flag on
                                        // the second team and stop the scan.
                                        if (value.getStbTimeLeft() > 0) {
                                            hasPendingTransfer = true;
                                            break;
                                        }
                                    }

                                    if (hasPendingTransfer) {
                                        dismissProgressDialog("ProgressDialogFragment");
                                        showSwitchToStbDialog();
                                    } else {
                                        onLoginSuccess(result);
                                    }
                                } else {
                                    onLoginSuccess(result);
                                }
                            }

                        });
            }
            break;

            case CANCEL: {
                setLoginButtonEnabled(canSubmitLogin());
                binding.emailInput.setEnabled(true);
                binding.pwdInput.setEnabled(true);
                binding.gatewayInput.setEnabled(true);
                dismissProgressDialog("ProgressDialogFragment");
            }
            break;

            case LOADING: {
                // All inputs and the login button stay disabled until an ERROR, a CANCEL or
                // onOpenUrl re-enables them.
                loginView.openUrl(null);
                setLoginButtonEnabled(false);
                binding.emailInput.setEnabled(false);
                binding.pwdInput.setEnabled(false);
                binding.gatewayInput.setEnabled(false);
            }
            break;

            default:
                break;
        }
        lastResource = result;
    }

    private void setLoginButtonEnabled(boolean enable) {
        // Enabled and clickable are always changed together.
        binding.loginButton.setEnabled(enable);
        binding.loginButton.setClickable(enable);
    }

    private void refreshLoginButton() {
        setLoginButtonEnabled(canSubmitLogin());
    }

    private void onStayLoginChanged(CompoundButton buttonView, boolean isChecked) {
        appPrefs.setAgreeLoginPrivacy(isChecked);
    }

    private void onLoginSuccess(Resource<LoginResult> result) {
        // result.data must be non-null here, since the account and the payloads are read from it.
        dismissProgressDialog("ProgressDialogFragment");
        final AccountItem account = result.data.getLoginInfo().getAccount();
        final BraravikVerifyJson verifyPayload = result.data.getVerifyJson();
        if (verifyPayload != null) {
            if (!verifyPayload.getUser().getStayLogin()) {
                LOG.info("LoginPolicy: not allow stay_login next time");
            }

            final UserPrefs prefs = getAccountPrefs(account);
            // tryAutoLogin later reads this value through isPcpStayLogin to allow or refuse
            // automatic login.
            prefs.setPcpStayLogin(verifyPayload.getUser().getStayLogin());
        }

        final LaunchState launchState = accountController.getState();
        // The account is stored before the reset prompt or the hand-off, so both paths see it
        // saved.
        launchState.storeAccount(account);

        final BraravikRestPassword restPassword = result.data.getRestPassword();
        if (restPassword != null) {
            final String message = restPassword.getResetUrl();
            // A password-reset notice asks the user to confirm with its reset URL instead of going
            // to the main screen.
            loginView.showConfirm(restPassword.getMessage(), message, true);
        } else {
            goToMainScreen(account);
        }
    }

    /**
     * Returns true only when it started something, either the fingerprint dialog or a login click.
     * Legacy-mode accounts prefer a biometric password held in userCache; otherwise a submittable
     * form plus stay-login permission from the prefs is needed. When stay-login is not permitted,
     * the password field is cleared.
     */
    private boolean tryAutoLogin(AccountItem account) {
        LOG.trace("");

        final UserPrefs prefs = getAccountPrefs(account);
        final boolean stayLogin = prefs.isPcpStayLogin();
        if (prefs.isLegacyModeEnabled()) {
            final User user = userCache.get(account.getAccountKey());
            final boolean hasBiometricPwd = user != null ? user.hasBiometricPwd() : false;
            if (hasBiometricPwd) {
                showFingerprintDialog(account, 0);
                return true;
            } else if (canSubmitLogin() && stayLogin) {
                binding.loginButton.performClick();
                return true;
            } else if (!stayLogin) {
                LOG.warn("LoginPolicy: stayLogin not allowed");
                binding.pwdInput.setText("");
                return false;
            } else {
                LOG.debug("biometric credential had invalidated");
                return false;
            }
        } else if (canSubmitLogin() && stayLogin) {
            binding.loginButton.performClick();
            return true;
        }

        LOG.trace("IllegalArgument for auto login");
        if (!stayLogin) {
            LOG.warn("LoginPolicy: stayLogin not allowed");
            binding.pwdInput.setText("");
        }
        return false;
    }

    private void refreshAccountList() {
        // The adapter is emptied first, so the popup shows no stale rows until the users load.
        binding.loginModeText.setVisibility(View.GONE);
        accountAdapter.setAccounts(null);
        final LiveData<List<User>> userListLiveData = userViewModel.getAll();
        if (userListLiveData != null) {
            // Observed with the view lifecycle owner and removed on the first emission, so each
            // call uses one snapshot of the table.
            userListLiveData.observe(getViewLifecycleOwner(), new Observer<List<User>>() {
                @Override
                public void onChanged(List<User> data) {
                    userListLiveData.removeObserver(this);

                    final TextView emptyLogText = (TextView) accountPopup.getContentView().findViewById(AppResources.Id.emptyAccountText);
                    final RecyclerView accountRecyclerView = (RecyclerView) accountPopup.getContentView().findViewById(AppResources.Id.accountRecyclerView);
                    // Example: an empty table shows the empty text and hides the list, and one or
                    // more users do the reverse.
                    emptyLogText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    accountRecyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                    final ArrayList<UserAccountItem> userList = new ArrayList<>();
                    boolean fillName = false;
                    final AccountItem newAccount = new AccountItem.Builder()
                            .withAccountId(binding.emailInput.getText().toString().trim())
                            .withServerAddress(binding.gatewayInput.getText().toString())
                            .withEnterprise(false)
                            .build();
                    for (final User user : data) {
                        if (user != null) {
                            userCache.put(user.userId, user);
                        }

                        // Only a link launch with an empty gateway field matches stored users
                        // against the typed account. A match with a server host pre-fills the form
                        // and triggers one tryAutoSignIn after the loop.
                        if (linkUri != null && TextUtils.isEmpty(newAccount.serverHost)) {
                            final AccountItem account = UserAccountMapper.toAccount(user);
                            if (newAccount.isSameAccount(account) && !TextUtils.isEmpty(account.serverHost)) {
                                binding.pwdInput.setText(account.serverHost);
                                fillName = true;
                            }
                        }

                        userList.add(UserAccountMapper.toAccountItem(user));
                    }

                    // The popup is updated after the adapter gets the new list so an open dropdown
                    // redraws.
                    accountAdapter.setAccounts(userList);
                    accountPopup.update();

                    if (fillName) {
                        tryAutoSignIn();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.trace("");
        binding = LoginFormBinding.inflate(inflater);
        // bindViews runs before the root is returned and reads emptyEmailText, which is then reset
        // so a later view recreation starts from false.
        bindViews();
        emptyEmailText = false;
        return binding.getRoot();
    }

    /**
     * Unless it returns early on FALSE, it ends by setting needAutoLogin to false, so each
     * decision is acted on once. A full form auto-logs in only when stay-login is checked or
     * auto-login was requested. A valid email alone still tries a legacy-mode account. Example:
     * null flag, valid form and unchecked box start nothing and leave the flag false.
     */
    private void tryAutoSignIn() {
        boolean needEvaluate = false;
        boolean isChecked = binding.stayLoginCheckbox.isChecked();
        if (Boolean.FALSE.equals(needAutoLogin)) {
            return;
        } else if (isEmailValid() && isPasswordReady() && isEmailEntryEnabled()) {
            if (isChecked || Boolean.TRUE.equals(needAutoLogin)) {
                LOG.trace("AUTO SIGN IN");
                autoSignInPending = true;
                needEvaluate = tryAutoLogin(accountController.getState().getAccount());
            }
        } else if (isEmailValid() && isEmailEntryEnabled()) {
            final AccountItem account = accountController.getState().getAccount();
            final UserPrefs prefs = getAccountPrefs(account);
            if (prefs.isLegacyModeEnabled()) {
                needEvaluate = tryAutoLogin(account);
            }
        }

        if (!needEvaluate) {
            LOG.trace("skip autoLogin, isChecked:{}, bNeedAutoLogin:{}, bMailNameIsOk:{}, bMailPwdIsOk:{}",
                    isChecked,
                    needAutoLogin,
                    emailValid,
                    isPasswordReady());
        }

        setNeedAutoLogin(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.trace("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");
        // Drops the result observer registered in onViewCreated.
        loginViewModel.resultLiveData.removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onPause() {
        LOG.trace("");
        super.onPause();
        // Removes every pending callback and message from the handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows one progress dialog tagged ProgressDialogFragment_STB_DOWNLOAD. Cancelling it cancels
     * the session manager's download through downloadDialogListener, and any failure to show it is
     * ignored.
     */
    public void showStbDownloadDialog() {
        LOG.trace("");
        if (getActivity() == null) {
            return;
        }

        try {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final ProgressDialogFragment2 exist = (ProgressDialogFragment2) fm.findFragmentByTag
                    ("ProgressDialogFragment_STB_DOWNLOAD");

            if (exist != null) {
                LOG.trace("still show, go skip");
                return;
            }

            final ProgressDialogFragment2 dialog = new ProgressDialogFragment2();
            dialog.setCancelListener(downloadDialogListener);
            dialog.show(fm, "ProgressDialogFragment_STB_DOWNLOAD");
            fm.executePendingTransactions();
        } catch (Exception ignored) {
        }
    }

    private final ProgressDialogFragment2.ProgressDialogCancelListener downloadDialogListener = new ProgressDialogFragment2.ProgressDialogCancelListener() {
        @Override
        public void onCancel() {
            if (getContext() == null) {
                return;
            }
            ((RemoteApp) getContext().getApplicationContext())
                    .getSessionManager().cancelDownload();
        }
    };

    /**
     * Callbacks from the STB APK download; shouldRetry always returns false.
     */
    DownloadService.DownloadListener downloadListener = new DownloadService.DownloadListener() {
        @Override
        public boolean shouldRetry(final DownloadService.TaskInfo task, final String cerCert, final
        Throwable certChain) {
            return false;
        }

        @Override
        public void onProgress(final long totalBytes, final long downloadedBytes) {
            // Update UI must do in main thread
            final ProgressDialogFragment2 dialog =
                    (ProgressDialogFragment2) getActivity().getSupportFragmentManager()
                            .findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD");
            // Only a visible progress dialog is updated, and the update is posted to the UI
            // thread.
            if (dialog == null || !dialog.isVisible()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Computed in long arithmetic before the cast. Example: 3,000,000 of
                    // 12,000,000 bytes gives 25, and the dialog closes once progress reaches 100
                    // or more.
                    final int progress = (int) (downloadedBytes * 100 / totalBytes);
                    dialog.setProgress(progress);

                    if (progress >= 100) {
                        dialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onSuccess(final DownloadService.TaskInfo task) {
            if (getContext() == null) {
                return;
            }
            // Open installer
            if (InstallHelper.canInstallPackages(getContext().getApplicationContext())) {
                try {
                    InstallHelper.openApkFile(getContext().getApplicationContext(), task.getDstFile().getPath());
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext().getApplicationContext(), getString(AppResources.StringIds.apkOpenFailed), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (InstallHelper.hasInstallPermission(getContext().getApplicationContext())) {
                showInstallPermissionDialog();
            } else {
                LOG.warn("Not support to install the downloaded APK in App, so export to sdcard!");
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/vnd.android.package-archive");
                intent.putExtra(Intent.EXTRA_TITLE, "RemoteDesk.apk");
                apkExportLauncher.launch(intent);
            }
        }
    };

    @Override
    public void onResume() {
        LOG.trace("");
        super.onResume();
    }

    /**
     * Streams the source file into the Uri's output stream in 8 KB chunks, and both streams close
     * on exit. Any IOException, including a missing source file, shows the failure toast instead
     * of the success one.
     */
    private void copyApkToUri(final Context context, final Uri destUri, final File sourceApkFile) {
        LOG.debug("");
        try (InputStream in = new FileInputStream(sourceApkFile);
             OutputStream out = context.getContentResolver().openOutputStream(destUri)) {

            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            Toast.makeText(context, AppResources.StringIds.exportSuccess, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            LOG.error("error:{}", e.getMessage(), e);
            Toast.makeText(context, AppResources.StringIds.exportFailed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (outState != null) {
            // A null flag is saved as false, so a restored fragment never starts from null.
            outState.putBoolean("bNeedAutoLogin", needAutoLogin != null ? needAutoLogin : false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(UserAccountItem item) {
        accountPopup.dismiss();
        appPrefs.setLoginMode(!item.license.isSet(0) ? 1 : 0);
        refreshAccountList();

        binding.emailInput.setText(item.name);
        passwordFieldHelper.setText(item.uuid);
        binding.gatewayInput.setText(item.hostName);
        if (canSubmitLogin()) {
            tryAutoLogin(item.toConnectRequest().build());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");
        // Tied to the view lifecycle, so results are only applied while the binding exists.
        loginViewModel.resultLiveData.observe(getViewLifecycleOwner(), this);
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        LOG.trace("");
                        if (loginViewModel != null) {
                            loginViewModel.cancelLogin();
                        }
                        try {
                            NavController navController =
                                    NavHostFragment.findNavController(PortalFragmentLogin.this);
                            navController.popBackStack();
                        } catch (Exception ignored) {
                        }
                        setEnabled(false);
                        requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                });
        NavController navController = NavHostFragment.findNavController(this);
        if (navController.getCurrentBackStackEntry() != null) {
            SavedStateHandle savedStateHandle = navController.getCurrentBackStackEntry().getSavedStateHandle();
            // A sign-up screen can leave a sign_up_info Bundle on this entry's saved state. Its
            // email and password are filled in and submitted, then the key is removed so the same
            // values are not submitted again.
            savedStateHandle.getLiveData("sign_up_info").observe(getViewLifecycleOwner(), signUpInfo -> {
                if (signUpInfo instanceof Bundle) {
                    Bundle bundle = (Bundle) signUpInfo;
                    String signedEmail = bundle.getString("signed_email");
                    String signedPwd = bundle.getString("signed_pwd");
                    binding.emailInput.setText(signedEmail);
                    binding.pwdInput.setText(signedPwd);
                    binding.loginButton.performClick();
                    // Remove the sign_up_info at last
                    savedStateHandle.remove("sign_up_info");
                }
            });
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        // RESULT_OK from the web view retries the login; any other result cancels both the pending
        // and the current login. Other request keys are ignored.
        switch (requestKey) {
            case "WebViewFragment":
                WebViewFragment.DialogResult result = WebViewFragment.DialogResult.fromBundle(bundle);
                if (result.resultCode == Activity.RESULT_OK) {
                    loginViewModel.retryLogin();
                } else {
                    loginViewModel.cancelPendingLogin();
                    loginViewModel.cancelLogin();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            LOG.warn("Activity had detached");
            return;
        }

        // The keyboard is hidden for every click before dispatching on the view id.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        final int id = view.getId();
        if (id == AppResources.Id.loginButton) {
            LOG.trace("SIGIN/SIGOUT");
            final LaunchState launchState = accountController.getState();

            // The account is built from the inputs and stored first. The matching User is then put
            // in userCache, with one query if needed, and only after that is it handed to
            // loginView.onAccountRemoved, so later steps find the stored row.
            final AccountItem account = launchState.createAccountFromInput();
            launchState.storeAccount(account);

            final String userId = account.getAccountKey();
            final User user = userCache.get(userId);
            if (user == null) {
                final LiveData<User> userLiveData = userViewModel.getLiveByQuery(new SsoQuery(userId, isStayLoginEnabled()));
                if (userLiveData != null) {
                    userLiveData.observeForever(new Observer<User>() {
                        @Override
                        public void onChanged(User data) {
                            userLiveData.removeObserver(this);
                            if (data != null) {
                                userCache.put(data.userId, data);
                            }

                            launchState.mergeStoredAccount(account);
                            loginView.onAccountRemoved(account);
                        }
                    });
                } else {
                    loginView.onAccountRemoved(account);
                }
            } else {
                loginView.onAccountRemoved(account);
            }
        } else if (id == AppResources.Id.forgotPassword) {
            LOG.trace("FORGOT PASSWORD");
            onForgotPassword();

        } else if (id == AppResources.Id.trialText) {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(AppResources.StringIds.trialUrl)));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                LOG.warn("Exception:\n", e);
            }
        } else if (id == AppResources.Id.signup) {
            LOG.trace("Signup a new account");
            navigateToSignup();
        } else if (id == AppResources.Id.loginMode) {
            // Any value other than 0 becomes 0. Example: 0 becomes 1, which stops isPasswordReady
            // requiring a password.
            appPrefs.setLoginMode(appPrefs.getLoginMode() == 0 ? 1 : 0);
            refreshAccountList();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open account popup is closed on any configuration change; it is sized again only when
        // showAccountDropdown reopens it.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final int id = v.getId();
        // The field with this id is emptied whenever it gains focus; losing focus changes nothing.
        if (id == AppResources.Id.clearOnFocusInput) {
            if (hasFocus) {
                ((EditText)
                        v).setText("");
            }
        }
    }

    /**
     * Latest result stored by onChanged. The STB dialog's cancel path passes it to onLoginSuccess.
     */
    private Resource<LoginResult> lastResource;

    /**
     * Passes the args as a bundle to the prefs web view destination. Without a view it returns,
     * and navigation errors are logged.
     */
    private void navigateToWebView(@NonNull FragmentPrefsWebView.Args args) {
        LOG.trace("");
        if (getView() == null) {
            return;
        }

        try {
            NavController navController = NavHostFragment.findNavController(this);
            navController.navigate(AppResources.Id.fragmentPrefsWebView, args.toBundle());
        } catch (Exception e) {
            LOG.warn("NavController navigate fragmentPrefsWebView exception:\n", e);
        }
    }
}
