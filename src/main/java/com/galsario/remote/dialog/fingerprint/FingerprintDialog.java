package com.galsario.remote.dialog.fingerprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import resources.AppResourceIds;
import app.ui.binding.AccountBinding;

import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.braravik.security.TrustStore;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.InsetDialogFragment;
import com.galsario.remote.AccountItem;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.utils.UserAccountMapper;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModelFactory;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.login.LoginView2;
import com.galsario.remote.login.LoginViewImpl;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.policy.AppLinkPolicy;
import com.galsario.remote.policy.DefaultAppLinkPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.AndroidKeyStoreUtil;
import com.galsario.remote.security.FingerprintHelper;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintDialog extends InsetDialogFragment implements FragmentResultListener {
    public final static String TAG = "DialogFingerprint";
        private final Logger log = LoggerFactory.getLogger("ST-Remote");
    private LoginView loginManager;
    private KeyStoreManager keyStore;
    private AppPreferences preferences;
    private LoginViewModel loginViewModel;
    private AppLinkInfo appLink;

    private static final String FINGER_PRINT_LOCK_TAG = "DIALOG FINGER PRINT LOCK";
    private static final String PERMANENT_LOCK_TAG = "DIALOG_FINGERPRINT_PERMANENT_LOCK";
    private static final String ENROLL_TAG = "TAG_BIOMETRIC_ENROLL";
    private static final String FAILED_TAG = "TAG_BIOMETRIC_FAILED";
    private static final String CHANGED_TAG = "DIALOG_FINGER_PRINT_CHANGED";
    ServerUserViewModel userViewModel;
    User user;

    FingerprintArgs args;
    FingerprintCallback callback;
    private AccountBinding binding;
    private UserPrefs accountHelper;

    /**
     * The dependency getters read the fields at call time, so it does not matter that they are
     * assigned later in onCreate.
     */
    final LoginView2 presenter = new LoginViewImpl(this::getActivity, new LoginView2.LoginViewAdapter() {
        @Override
        public void onForgotPassword() {
            // Reads args.account, which a successful login has replaced with the decrypted
            // account.
            final AccountItem account = args.account;
            applyPwdLogin(account);
            ((LoginDataManager) loginManager).getLoginListener().update(account);
            presenter.onAccountRemoved(account);
        }

        @Override
        public void onCertificateTrusted(@NonNull String alias, @NonNull X509Certificate certificate) {
            // The certificate is stored and persisted before listeners are notified and
            // certificate checking is turned off. Then the same account is passed to the presenter
            // again.
            keyStore.addTrustCertificate(alias, certificate);
            keyStore.store();
            TrustStore.getInstance().notifyListeners();
            LookupConfig.getInstance().setCertificateCheck(false);
            presenter.onAccountRemoved(args.account);
        }

        @Override
        public void onLoginCompleted() {
            loginViewModel.cancelLogin();
        }

        @Override
        public void onReset() {
            presenter.onAccountRemoved(args.account);
        }

        @Override
        public void onCancelled() {
            final AccountItem account = args.account;
            applyPwdLogin(account);
            ((LoginDataManager) loginManager).getLoginListener().update(account);
        }

        @Override
        public void onOpenUrl(String url) {
            try {
                loginViewModel.clearResult();
                // NO_HISTORY keeps the viewer out of the back stack. A missing handler or a bad
                // URL is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (Exception e) {
                log.warn("open url error :\n", e);
            }
        }

        @Override
        public void onDismissed() {

        }

        @Override
        public void onLoginStateChanged(boolean isSessionRedeemable) {
            if (isSessionRedeemable) {
                openPortal(null);
            }
        }
    }, new LoginViewImpl.LoginViewDependencies() {

        @Override
        public LoginView getLoginRepository() {
            return loginManager;
        }

        @Override
        public KeyStoreManager getHolder() {
            return keyStore;
        }

        @Override
        public AppPreferences getPreference() {
            return preferences;
        }

        @Override
        public LoginViewModel getLoginStore() {
            return loginViewModel;
        }

        @Override
        public boolean isShowing() {
            return true;
        }

        @Override
        public Fragment getFragment() {
            return FingerprintDialog.this;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public FragmentResultListener getNavigationState() {
            return FingerprintDialog.this;
        }

        @Override
        public ServerUserViewModel getTeamRepository() {
            return userViewModel;
        }

        @Override
        public UserPrefs getAccountSettings(AccountItem account) {
            // Created once, for the first account passed in. Later calls with a different account
            // return the same instance.
            if (accountHelper == null) {
                accountHelper = new UserPrefs(getActivity().getApplication(), account);
            }
            return accountHelper;
        }

        @Override
        public boolean isOfflineAllowed() {
            return true;
        }

        @Override
        public boolean isSpecialFlag() {
            return appLink != null && appLink.isPending();
        }

        @Override
        public BraravikCipherBean getKeyStore() {
            if (appLink != null) {
                return appLink.getKeyStore();
            }
            return null;
        }
    });

    /**
     * This must be registered as a field initializer, because AndroidX only accepts registrations
     * made before the fragment is created. After returning from settings, bind re-triggers the
     * prompt once biometrics are ready; any other outcome leaves.
     */
    final ActivityResultLauncher<Intent> enrollLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        log.trace("ActivityResult:{}", result);
        if (args != null && args.isBindPurpose() && FingerprintHelper.isReady(getContext())) {
            // The click is posted so it runs after the view is attached. The guard covers a view
            // destroyed in the meantime.
            binding.touchIconText.post(() -> {
                if (getActivity() != null && binding != null) {
                    binding.touchIconText.performClick();
                }
            });
        } else {
            goToLoginPage();
        }
    });

    /**
     * The args are serialized into the arguments bundle. The args field stays null until
     * onCreateView reads it back.
     */
    public static FingerprintDialog newInstance(@NonNull FingerprintArgs args) {
        FingerprintDialog frag = new FingerprintDialog();
        Bundle bundle = new Bundle();
        args.saveToBundle(bundle);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int style = STYLE_NO_FRAME;
        final int theme = AppResources.StyleIds.DIALOG_THEME;

        setStyle(style, theme);

        // Requires the application to be a RemoteApp.
        RemoteApp app = (RemoteApp) getActivity().getApplication();
        loginManager = app.getLoginManager();
        keyStore = app.getServerRoom();
        preferences = app.getAppPrefs();

        ViewModelStoreOwner owner = getActivity();

        LoginViewModelFactory f = new LoginViewModelFactory(
                app.getLoginRepository(),
                app.getLoginStore(),
                loginManager);

        // Both view models are scoped to the activity and shared with its other fragments.
        loginViewModel = new ViewModelProvider(owner, f).get(LoginViewModel.class);

        ServerUserViewModelFactory serverUserViewModelFactory = new ServerUserViewModelFactory(getContext());
        userViewModel = new ViewModelProvider(getActivity(), serverUserViewModelFactory).get(ServerUserViewModel.class);

        // This may set appLink, which later decides f(), g() and the flag passed to openPortal.
        handleIntent(getActivity().getIntent());
    }

    @Nullable
    private BiometricPrompt createBiometricPrompt(final BiometricPrompt.AuthenticationCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Executor executor = ContextCompat.getMainExecutor(activity);
        return new BiometricPrompt(activity, executor, callback);
    }

    final void authenticateUser(User userInfo) {
        if (userInfo != null) {
            BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Callbacks can arrive after the fragment has detached, and every branch below
                    // needs the activity.
                    if (getActivity() == null) {
                        log.trace("Activity has been destroyed");
                        return;
                    }
                    log.trace("code:{}, message:{}", errorCode, errString);
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_LOCKOUT: {
                            showLockDialog();
                            break;
                        }
                        case BiometricPrompt.ERROR_LOCKOUT_PERMANENT: {
                            showPermanentLockDialog();
                            break;
                        }
                        // Cancel and the negative button are handled the same way. Only bind
                        // leaves here, and the toast is skipped for an empty message.
                        case BiometricPrompt.ERROR_USER_CANCELED:
                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON: {
                            if (args != null && args.isBindPurpose()) {
                                goToLoginPage();
                            }
                            if (errString.length() > 0) {
                                Toast.makeText(getContext(), errString, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Outside bind, the stale biometric data is removed and the dialog offers
                        // only password login. In bind, the dialog adds a settings button and the
                        // fallback label.
                        case BiometricPrompt.ERROR_NO_BIOMETRICS: {
                            if (args == null || !args.isBindPurpose()) {
                                removeUserBiometric(userInfo);
                                showEnrollDialog(false, true);
                            } else {
                                showEnrollDialog(true, false);
                            }
                            break;
                        }
                        // Placing default before ERROR_VENDOR does not affect matching, because
                        // each case has its own break.
                        default: {
                            if (errString.length() > 0) {
                                Toast.makeText(getContext(), errString, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case BiometricPrompt.ERROR_VENDOR: {
                            // The OS message comes first, then a newline, then the suffix, e.g.
                            // "Sensor error\n" followed by the suffix text.
                            StringBuilder errMsg = new StringBuilder(getString(AppResources.StringIds.ERROR_SUFFIX));
                            if (errString != null) {
                                errMsg.insert(0, errString + "\n");
                            }
                            String leftBtnTxt = getString(AppResources.StringIds.PASSWORD_LOGIN_BUTTON);
                            if (args != null && args.isBindPurpose()) {
                                leftBtnTxt = getString(AppResources.StringIds.FALLBACK_BUTTON);
                            } else {
                                removeUserBiometric(userInfo);
                            }

                            // The left label goes on the positive button and leads to the login
                            // page. The settings button opens security settings through
                            // enrollLauncher, so its result handler runs on return.
                            showFailedDialog(
                                    errMsg.toString(),
                                    true,
                                    leftBtnTxt,
                                    getString(AppResources.StringIds.SETTINGS_LABEL),
                                    (dialog, which) -> goToLoginPage(),
                                    (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                        try {
                                            enrollLauncher.launch(intent);
                                        } catch (Exception e) {
                                            log.error("Exception:\n", e);
                                        }
                                    }
                            );
                            break;
                        }
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    log.trace("result:{}", result);

                    BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                    Cipher cipher = null;
                    if (cryptoObject != null) {
                        cipher = cryptoObject.getCipher();
                    }

                    switch (args.purpose) {
                        case FingerprintArgs.PURPOSE_LOGIN: {
                            // The account is rebuilt from the database row and given the decrypted
                            // password. Storing it into args matters because the adapter callbacks
                            // read args.account, not this local.
                            String password = userInfo.resolvePwd(cipher);
                            AccountItem account = UserAccountMapper.toAccount(userInfo);
                            account.serverHost = password;
                            args.setAccount(account);
                            presenter.onAccountRemoved(account);
                            break;
                        }
                        case FingerprintArgs.PURPOSE_UNLOCK:
                            dismiss();
                            BaseActivity.sendValidateIdleLock(getActivity());
                            break;
                        case FingerprintArgs.PURPOSE_BIND:
                            if (FingerprintHelper.isSdkSupported() && cryptoObject != null) {
                                try {
                                    // In bind purpose, args.account.serverHost (the password) must be non-null. Its
                                    // UTF-8 bytes are encrypted with the cipher unlocked by the
                                    // prompt.
                                    byte[] encryptedInfo = cipher.doFinal(args.account.serverHost.getBytes(StandardCharsets.UTF_8));

                                    String pwd = new User.EncryptedPassword.Builder()
                                            .setIv(cipher.getIV())
                                            .setPwd(encryptedInfo)
                                            .build().cipherText;

                                    // The first slot is cleared, the existing SHA value is kept,
                                    // and the biometric ciphertext goes into the third slot before
                                    // the row is written.
                                    userInfo.setPasswords(null, userInfo.getShaPwd(), pwd);

                                    userViewModel.write(userInfo);

                                    Toast.makeText(getContext(), AppResources.StringIds.ENCRYPT_SUCCESS, Toast.LENGTH_SHORT).show();
                                } catch (BadPaddingException | IllegalBlockSizeException e) {
                                    log.error("encrypt with biometric crypto failed, exception:\n", e);
                                } catch (Exception e) {
                                    log.error("Update with biometric crypto failed, exception:\n", e);
                                }
                            }
                            break;
                    }

                    // Runs for every purpose after the switch. For unlock, dismiss has already
                    // been called.
                    if (callback != null) {
                        callback.onResult(true, args.purpose);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    log.trace("");
                }
            };
            BiometricPrompt prompt = createBiometricPrompt(authCallback);

            BiometricPrompt.CryptoObject cryptoObject = null;

            // Crypto is set up only for login and bind on API M and later. Unlock always
            // authenticates without a crypto object.
            if (args != null && FingerprintHelper.isSdkSupported() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (args.purpose == FingerprintArgs.PURPOSE_LOGIN) {
                    // The alias is derived from accountId and serverAddress. Bind and login use
                    // the same call, so the key created at bind is found again at login.
                    String alias = HostHashUtils.hashHostPort(false, args.account.accountId, args.account.serverAddress);
                    // Key id exists, create a cipher.
                    try {
                        SecretKey key = AndroidKeyStoreUtil.getSecretKey(alias);
                        Cipher cipher = AndroidKeyStoreUtil.getCipher();
                        User.EncryptedPassword pwd = userInfo.buildBiometricPassword();
                        // If the user has no stored biometric password, no crypto object is built.
                        // The prompt then runs without crypto, and the success path passes a null
                        // cipher to decryptPassword.
                        if (pwd != null) {
                            byte[] iv = pwd.getIv();
                            // The IV must be the one saved with the ciphertext at bind time, read
                            // back through buildBiometricPassword; GCM decryption with any other
                            // IV fails. The 128-bit tag length has to match the one used when
                            // encrypting.
                            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));

                            cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                        }
                    } catch (KeyPermanentlyInvalidatedException e) {
                        log.trace("KeyPermanentlyInvalidatedException:\n", e);
                        removeUserBiometric(userInfo);

                        if (FingerprintHelper.isReady(getContext())) {
                            showChangedDialog();
                        } else {
                            if (args != null && args.isBindPurpose()) {
                                showEnrollDialog(true, false);
                            } else {
                                showChangedDialog();
                            }
                        }
                        return;
                    } catch (NoSuchAlgorithmException | UnrecoverableKeyException | NoSuchPaddingException | CertificateException | KeyStoreException | IOException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                        log.error("get Biometric key or init biometric crypto failed, exception:\n", e);
                        removeUserBiometric(userInfo);

                        Toast.makeText(getContext(), getString(AppResources.StringIds.BIOMETRIC_KEY_ERROR), Toast.LENGTH_SHORT).show();
                        goToLoginPage();
                        return;
                    }
                } else if (FingerprintArgs.PURPOSE_BIND == args.purpose) {
                    String alias = HostHashUtils.hashHostPort(false, args.account.accountId, args.account.serverAddress);
                    try {
                        try {
                            // Any old key under this alias is dropped so that bind always gets a
                            // new key. A failed delete is only logged, and key creation still
                            // runs.
                            AndroidKeyStoreUtil.deleteKeyEntry(alias);
                        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                            log.error("Delete key failed, exception:\n", e);
                        }
                        SecretKey key = AndroidKeyStoreUtil.createBiometricKey(alias);

                        Cipher cipher = AndroidKeyStoreUtil.getCipher();
                        // No IV is passed, so the cipher generates one. It is read back with getIV
                        // after doFinal and stored next to the ciphertext, which lets the login
                        // path rebuild the same GCMParameterSpec.
                        cipher.init(Cipher.ENCRYPT_MODE, key);

                        cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                    } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | UnrecoverableKeyException | NoSuchPaddingException | CertificateException | KeyStoreException | IOException | InvalidKeyException e) {
                        log.error("Create Biometric Key failed, exception:\n", e);
                        Toast.makeText(getContext(), getString(AppResources.StringIds.BIOMETRIC_KEY_ERROR), Toast.LENGTH_SHORT).show();
                        goToLoginPage();
                        return;
                    }
                }
            }

            // By this point, bind has already deleted and recreated the key, even when no prompt
            // can be shown.
            if (prompt == null) {
                return;
            }
            final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(AppResources.StringIds.PROMPT_TITLE))
                    .setNegativeButtonText(getString(AppResourceIds.Res.NEGATIVE_TEXT))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .setConfirmationRequired(false)
                    .build();

            if (cryptoObject != null) {
                log.trace("authenticate with crypto");
                prompt.authenticate(promptInfo, cryptoObject);
            } else {
                prompt.authenticate(promptInfo);
                log.trace("authenticate without crypto");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = AccountBinding.inflate(getLayoutInflater(), null, false);

        binding.touchIconText.setOnClickListener(v -> {
            // The user is cached after the first lookup, so later clicks skip the database.
            if (user == null) {
                final LiveData<User> userLiveData = userViewModel.getLiveByQuery(
                        new SsoQuery(HostHashUtils.hashHostPort(false, args.account.accountId, args.account.serverAddress), preferences.getLoginMode() == 1)
                );

                if (userLiveData != null) {
                    userLiveData.observeForever(new Observer<User>() {
                        @Override
                        public void onChanged(User userData) {
                            // observeForever is not tied to a lifecycle, so the observer removes
                            // itself and acts on the first emission only. A null row logs a
                            // warning, and a later click retries.
                            userLiveData.removeObserver(this);
                            if (userData != null) {
                                FingerprintDialog.this.user = userData;
                                authenticateUser(userData);
                            } else {
                                log.warn("query user from DB failed");
                            }
                        }
                    });
                } else {
                    log.warn("query user from DB failed");
                }

            } else {
                authenticateUser(user);
            }
        });
        binding.loginWithPasswordButton.setPaintFlags(binding.loginWithPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.loginWithPasswordButton.setOnClickListener(v -> goToLoginPage());
        binding.switchAccountButton.setPaintFlags(binding.switchAccountButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.switchAccountButton.setOnClickListener(v -> goToLoginPage());
        binding.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLoginPage();
            }
        });

        if (getArguments() != null) {
            // Args are read here rather than in onCreate, so code that runs earlier sees null.
            args = FingerprintArgs.fromBundle(getArguments());
            if (args != null) {
                binding.accountText.setText(StringUtils.nullToEmpty(args.account.accountId));

                switch (args.purpose) {
                    case FingerprintArgs.PURPOSE_LOGIN:
                        binding.switchAccountButton.setVisibility(View.VISIBLE);
                        break;
                    case FingerprintArgs.PURPOSE_BIND:
                        binding.bottomLayout.setVisibility(View.GONE);
                        binding.skipButton.setVisibility(View.VISIBLE);
                        // The icon is hidden, but performClick in onViewCreated still calls its
                        // listener, so the prompt opens anyway.
                        binding.touchIconText.setVisibility(View.GONE);
                        binding.loggedInLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        getDialog().getWindow().setBackgroundDrawableResource(AppResources.ColorIds.WINDOW_BACKGROUND);
        // Back or outside-touch cancellation goes through goToLoginPage, so the caller receives
        // false.
        getDialog().setOnCancelListener(dialog -> goToLoginPage());

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Show fingerprint on launch
        binding.touchIconText.post(() -> {
            if (getActivity() != null && binding != null) {
                binding.touchIconText.performClick();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");
        // Posted runnables check binding for null after the view is gone.
        binding = null;
    }

    private boolean handleIntent(Intent intent) {
        log.trace("intent:{}", intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (AppLinkPolicy.isSupportedAction(action)) {
                    DefaultAppLinkPolicy parser = new DefaultAppLinkPolicy();
                    final AppLinkInfo linkUri = parser.parseLink(intent.getData());
                    // appLink is never cleared here. A later intent without a supported action
                    // keeps the earlier value.
                    appLink = linkUri;
                } else {
                    log.warn("PortalFrag handleIntent invalid intent action:{}", action);
                }
            }
        }
        boolean isUriLaunch = (appLink != null);
        log.trace("is Uri Launch ret:{}, linkUri:{}", isUriLaunch, appLink);
        return isUriLaunch;
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    /**
     * call back to caller for it's purpose
     */
    public interface FingerprintCallback {
        void onResult(boolean isConfirm, int purpose);

        void onKeyRemoved(String alias);
    }

    private boolean isPwdLogin() {
        // Mode 1 means password login. The user query uses the same literal.
        return preferences.getLoginMode() == 1;
    }

    /**
     * This is stored in the bundle under the class's canonical name. fromBundle returns null when
     * the bundle has no entry.
     */
    public static class FingerprintArgs implements Serializable {
        public static final int PURPOSE_LOGIN = 0;
        public static final int PURPOSE_UNLOCK = 1;
        public static final int PURPOSE_BIND = 2;

        AccountItem account;

        private final String userId;

        @PurposeDef
        final int purpose;

        public static FingerprintArgs fromBundle(@NonNull Bundle bundle) {
            return (FingerprintArgs) bundle.getSerializable(FingerprintArgs.class.getCanonicalName());
        }

        final void setAccount(AccountItem account) {
            this.account = account;
        }

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({PURPOSE_LOGIN, PURPOSE_UNLOCK, PURPOSE_BIND})
        public @interface PurposeDef {
        }

        public boolean isLoginPurpose() {
            return purpose == PURPOSE_LOGIN;
        }

        public boolean isBindPurpose() {
            return PURPOSE_BIND == purpose;
        }

        public void saveToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(FingerprintArgs.class.getCanonicalName(), this);
        }

        private FingerprintArgs(Builder builder) {
            this.account = builder.account;
            this.userId = builder.userId;
            this.purpose = builder.purpose;
        }

        public static class Builder {

            private AccountItem account;
            /**
             * Unset purpose defaults to 0, which is PURPOSE_LOGIN.
             */
            private int purpose;
            private String userId;

            public FingerprintArgs build() {
                return new FingerprintArgs(this);
            }

            public Builder setAccount(AccountItem account) {
                this.account = account;
                return this;
            }

            public Builder setPurpose(@PurposeDef int purpose) {
                this.purpose = purpose;
                return this;
            }

            public Builder setUserId(String userId) {
                this.userId = userId;
                return this;
            }
        }
    }

    final void removeUserBiometric(User user) {
        log.trace("");

        if (user != null) {
            // All three password slots are cleared and persisted before the key entry is deleted.
            // A failed delete is logged, and the callback still runs.
            user.setPasswords(null, null, null);
            userViewModel.write(user);

            try {
                AndroidKeyStoreUtil.deleteKeyEntry(user.userId);
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                log.error("Delete key failed, exception:\n", e);
            }
            if (callback != null) {
                callback.onKeyRemoved(user.userId);
            }
        }
    }

    @NonNull
    private Intent getEnrollIntent() {
        Intent intent = null;
        // R and later request enrollment of strong biometrics to match the prompt. P and Q open
        // fingerprint enrollment, and older releases open security settings.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        return intent;
    }


    private void openFingerprintSettings() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        log.trace("Go to OS fingerprint settings page");
        Intent intent = getEnrollIntent();
        try {
            enrollLauncher.launch(intent);
        } catch (Exception e) {
            log.error("Exception:\n", e);
        }
    }

    private void applyPwdLogin(AccountItem account) {
        log.trace("");
        if (account == null) {
            return;
        }
        account.clearConfig(isPwdLogin());
    }

    final void showLockDialog() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        androidx.fragment.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // The tag lookup prevents a second lock dialog from stacking while one is showing.
        CommonDialog dialog = (CommonDialog) fragmentManager.findFragmentByTag(FINGER_PRINT_LOCK_TAG);
        if (dialog == null) {
            String btnText = getString(AppResources.StringIds.PASSWORD_LOGIN_BUTTON);
            if (args != null && args.purpose == FingerprintArgs.PURPOSE_BIND) {
                btnText = getString(AppResources.StringIds.FALLBACK_BUTTON);
            }

            // The negative button only closes the dialog. The positive button leaves for login,
            // with a fallback label in bind purpose.
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setMessage(getString(AppResources.StringIds.LOCK_MESSAGE))
                    .setNegativeButton(getString(AppResources.StringIds.LOCK_NEGATIVE), (dialog1, which) -> {
                    })
                    .setPositiveButton(btnText, (dialog1, which) -> {
                        goToLoginPage();
                    })
                    .create()
                    .showNow(fragmentActivity.getSupportFragmentManager(), FINGER_PRINT_LOCK_TAG);
        } else {
            log.trace("dialog has shown");
        }
    }

    private void showChangedDialog() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        androidx.fragment.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        CommonDialog dialog = (CommonDialog) fragmentManager.findFragmentByTag(CHANGED_TAG);
        if (dialog == null) {
            new CommonDialog.Builder()
                    .setCancelable(false)
                    .setTitle(getString(AppResources.StringIds.CHANGED_TITLE))
                    .setMessage(getString(AppResources.StringIds.CHANGED_MESSAGE))
                    .setPositiveButton(getString(AppResources.StringIds.PASSWORD_LOGIN_BUTTON), (dialog1, which) -> {
                        goToLoginPage();
                    })
                    .create()
                    .showNow(fragmentActivity.getSupportFragmentManager(), CHANGED_TAG);
        } else {
            log.trace("fingerprint change dialog has shown");
        }
    }

    final void showEnrollDialog(boolean showBtn, boolean fromException) {
        log.trace("");
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            androidx.fragment.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(ENROLL_TAG);
            if (dialog == null) {
                CommonDialog.Builder builder = new CommonDialog.Builder()
                        .setCancelable(false)
                        .setTitle(getString(AppResources.StringIds.ENROLL_TITLE))
                        .setMessage(getString(AppResources.StringIds.ENROLL_MESSAGE));

                String btnText;
                // fromException picks the password-login label over the fallback label. showBtn
                // adds a settings button whose result returns through enrollLauncher.
                if (showBtn) {
                    if (fromException) {
                        btnText = getString(AppResources.StringIds.PASSWORD_LOGIN_BUTTON);
                    } else {
                        btnText = getString(AppResources.StringIds.FALLBACK_BUTTON);
                    }
                    builder.setNegativeButton(btnText, (dialog1, which) -> {
                        goToLoginPage();
                    });
                    builder.setPositiveButton(getString(AppResources.StringIds.SETTINGS_LABEL), (dialog1, which) -> {
                        openFingerprintSettings();
                    });
                } else {
                    if (fromException) {
                        btnText = getString(AppResources.StringIds.PASSWORD_LOGIN_BUTTON);
                    } else {
                        btnText = getString(AppResources.StringIds.FALLBACK_BUTTON);
                    }
                    builder.setNegativeButton(btnText, (dialog1, which) -> {
                        goToLoginPage();
                    });
                }

                dialog = builder.create();

                try {
                    dialog.show(fragmentActivity.getSupportFragmentManager(), ENROLL_TAG);
                } catch (Exception e) {
                    log.error("Exception:\n", e);
                }
            } else {
                log.trace("already shown TAG_BIOMETRIC_ENROLL dialog");
            }
        }
    }

    /**
     * tagPos and tagNag are the button labels. A null negative label omits that button, and null
     * listeners just close the dialog.
     */
    final void showFailedDialog(String msg, boolean quitable, String tagPos, String tagNag, DialogInterface.OnClickListener cbPos, DialogInterface.OnClickListener cbNag) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            androidx.fragment.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(FAILED_TAG);
            if (dialog == null) {
                CommonDialog.Builder builder = new CommonDialog.Builder()
                        .setCancelable(quitable)
                        .setTitle(getString(AppResources.StringIds.ENROLL_TITLE))
                        .setMessage(msg);

                builder.setPositiveButton(tagPos, (d, which) -> {
                    if (cbPos != null) {
                        cbPos.onClick(d, which);
                    }
                });
                if (tagNag != null) {
                    builder.setNegativeButton(tagNag, (d, which) -> {
                        if (cbNag != null) {
                            cbNag.onClick(d, which);
                        }
                    });
                }

                dialog = builder.create();

                try {
                    dialog.show(fragmentActivity.getSupportFragmentManager(), FAILED_TAG);
                } catch (Exception e) {
                    log.error("Exception:\n", e);
                }
            } else {
                log.trace("already shown TAG_BIOMETRIC_FAILED dialog");
            }
        }
    }

    final void showPermanentLockDialog() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        androidx.fragment.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        CommonDialog dialog = (CommonDialog) fragmentManager.findFragmentByTag(PERMANENT_LOCK_TAG);
        if (dialog == null) {
            new CommonDialog.Builder()
                    .setCancelable(true)
                    .setMessage(getString(AppResources.StringIds.PERMANENT_LOCK_MESSAGE))
                    .setPositiveButton(getString(AppResourceIds.Res.CONFIRM_TEXT), (dialog1, which) -> {
                    })
                    .create()
                    .showNow(fragmentActivity.getSupportFragmentManager(), PERMANENT_LOCK_TAG);
        } else {
            log.trace("dialog has shown");
        }
    }

    /**
     * Requires the host activity to be a PortalActivity.
     */
    private void openPortal(final AccountItem account) {
        {
            ((PortalActivity) getActivity()).onAccountSelected(account, (appLink != null));
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

    }

    final void goToLoginPage() {
        log.trace("");
        // With args, the caller chooses where to go. Without args, the login activity is started
        // and the saved password cleared.
        if (args != null) {
            log.trace("purpose:{}", args.purpose);
            if (callback != null) {
                callback.onResult(false, args.purpose);
            }
        } else {
            ((RemoteApp) getContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_CLEAR_PWD);
        }
        // Dismissing after the state is saved throws. That is caught so that leaving never
        // crashes.
        try {
            dismiss();
        } catch (Exception e) {
            log.warn("toLoginPage exception:\n", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // The navigation bar matches the dialog background. Its icons are dark in day mode and
            // light at night.
            window.setNavigationBarColor(getActivity().getResources().getColor(AppResources.ColorIds.WINDOW_BACKGROUND));
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if (this.getContext() != null) {
                controller.setAppearanceLightNavigationBars(!ViewUtil.isNightMode(this.getContext()));
            }
        }
    }
}
