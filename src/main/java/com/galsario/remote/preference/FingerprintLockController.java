/*
 * Controls a switch preference that turns a strong-biometric lock on or off for one account. Each
 * click asks BiometricManager for the biometric status, picks a LockState (idle, enroll or enable)
 * and gives it the opposite of the switch's current value. The enable state shows a
 * BiometricPrompt. When turning on, it builds a keystore cipher and, after success, encrypts the
 * account's server host into the user's database row. When turning off, it clears that value. The
 * enroll state sends the user to OS settings, and on return the click is replayed. setupPreference
 * and withViewModel must run before the first click. The switch value is stored through UserPrefs'
 * legacy-mode flag.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceDataStore;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.database.SsoQuery;
import com.galsario.remote.database.User;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.UnlockDialogFragment;
import com.galsario.remote.preference.widget.InterceptSwitchPreference;
import com.galsario.remote.security.AndroidKeyStoreUtil;
import com.galsario.remote.security.FingerprintHelper;
import com.galsario.remote.utils.HostHashUtils;

import shared.SharedResources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintLockController {
    private final Logger logger = LoggerFactory.getLogger("ST-Finger");

    private final FragmentActivity activity;
    private final BiometricManager biometricManager;
    /**
     * Built from the same account passed to the constructor; its legacy-mode flag holds the
     * switch's checked value.
     */
    private final UserPrefs preferences;
    private final ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Assigned only in setupPreference. The launcher callback, the unlock listener and the prompt
     * callbacks all dereference it, so a click or result that arrives before setupPreference
     * throws NullPointerException.
     */
    private InterceptSwitchPreference switchPreference;
    /**
     * Assigned only through withViewModel; the success callback calls it without a null check.
     */
    private ServerUserViewModel viewModel;
    private AccountItem account;

    /**
     * Starts as null and is replaced by selectState on every click, so it always matches the
     * biometric status at the moment of the tap.
     */
    private LockState state;
    private static final String LOCK_DIALOG_TAG = "DIALOG FINGER PRINT LOCK";
    private static final String PERMANENT_LOCK_TAG = "DIALOG_FINGERPRINT_PERMANENT_LOCK";
    private static final String ENROLL_TAG = "TAG_BIOMETRIC_ENROLL";
    private static final String FALLBACK_TAG = "TAG_BIOMETRIC_FALLBACK";

    /**
     * The account given here supplies the key alias, the database query and the preferSecondary
     * flag. showUnlockDialog instead uses the app's current account.
     */
    public FingerprintLockController(@NonNull FragmentActivity context, AccountItem account) {
        this.activity = context;
        this.biometricManager = BiometricManager.from(this.activity);

        this.preferences = new UserPrefs(context, account);
        this.account = account;

        // Registration has to happen here, while the activity is being built; registering once it
        // is started throws IllegalStateException. On return from OS settings the click is
        // replayed, so the user need not tap again, unless isChecked() already reports true.
        settingsLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult()
                , result -> {
                    if (switchPreference.isChecked()) {
                        logger.warn("should not enter here");
                    } else {
                        // Replaying the click runs the intercept listener again, so selectState
                        // re-reads the status after enrollment. For example, a user who just
                        // enrolled now gets EnableLockState and the prompt.
                        switchPreference.performInterceptClick();
                    }
                }
        );
    }

    /**
     * Looking up the tag first stops repeated lockout errors from stacking dialogs. showNow
     * commits at once, so the next lookup already finds this one.
     */
    private void showPermanentLockDialog() {
        CommonDialog fragment = (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(PERMANENT_LOCK_TAG);
        if (fragment == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder();
            builder.setCancelable(true)
                    .setMessage(activity.getString(AppResources.StringIds.fingerprint_permanent_lockout_message))
                    .setPositiveButton(activity.getString(SharedResources.Strings.ok), (dialog, which) -> {
                        // do nothing
                    });

            CommonDialog dialog = builder.create();
            dialog.showNow(activity.getSupportFragmentManager(), PERMANENT_LOCK_TAG);
        } else {
            logger.trace("dialog has shown");
        }
    }

    /**
     * Uses the app's current account, not the controller's account; with no current account
     * nothing is shown. The dialog cannot be cancelled. Only a successful unlock unchecks the
     * switch; a failed unlock leaves the switch as it was.
     */
    private void showUnlockDialog() {
        logger.trace("");
        RemoteApp app = (RemoteApp) activity.getApplicationContext();
        AccountItem account = app.getCurrentAccount();
        if (account != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager.findFragmentByTag("DialogFragmentUnlock") == null) {
                UnlockDialogFragment.UnlockArgs args = new UnlockDialogFragment.UnlockArgs.UnlockArgsBuilder()
                        .setAccount(account.accountId)
                        .setGateway(account.serverAddress)
                        .build();
                DialogFragment fragment = UnlockDialogFragment.newInstance(args);
                fragment.setCancelable(false);

                ((UnlockDialogFragment) fragment).setResultListener(success -> {
                    if (success) {
                        switchPreference.setChecked(false);
                    }
                });
                try {
                    // show can throw once the activity has saved its state; the exception is
                    // logged and no dialog appears.
                    fragment.show(manager, "DialogFragmentUnlock");
                } catch (Exception e) {
                    logger.error("Exception:\n", e);
                }
            } else {
                logger.trace("already shown DialogFragmentUnlock dialog");
            }
        }
    }

    private void selectState() {
        // Only BIOMETRIC_STRONG is checked, which matches the authenticators later allowed in the
        // prompt.
        int result = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        logger.trace("status:{}", result);

        // Maps the status to a state. For example, a device with a sensor but no enrolled
        // fingerprint returns BIOMETRIC_ERROR_NONE_ENROLLED, which gives EnrollLockState, so a tap
        // opens the enroll dialog. Any status not listed falls to default and gives IdleLockState,
        // which ignores the tap.
        switch (result) {
            default:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                setState(new IdleLockState());
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                // Before Q an unknown status is resolved through FingerprintManagerCompat: a null
                // compat or a false isHardwareDetected() gives Idle, otherwise enrollment is offered.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    androidx.core.hardware.fingerprint.FingerprintManagerCompat compat = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(activity);
                    if (compat == null) {
                        setState(new IdleLockState());
                        break;
                    }
                    if (!compat.isHardwareDetected()) {
                        setState(new IdleLockState());
                    } else {
                        setState(new EnrollLockState());
                    }
                } else {
                    setState(new IdleLockState());
                }
                break;
            case BiometricManager.BIOMETRIC_SUCCESS:
                setState(new EnableLockState());
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                setState(new EnrollLockState());
                break;
        }
    }

    /**
     * Used for the temporary lockout error. The de-duplication by tag works the same way as in the
     * permanent lockout dialog.
     */
    private void showLockDialog() {
        CommonDialog fragment = (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(LOCK_DIALOG_TAG);
        if (fragment == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder();
            builder.setCancelable(true)
                    .setMessage(activity.getString(AppResources.StringIds.fingerprint_lockout_message))
                    .setNegativeButton(activity.getString(AppResources.StringIds.fingerprint_lockout_dismiss), (dialog, which) -> {
                        // do nothing
                    });

            CommonDialog dialog = builder.create();
            dialog.showNow(activity.getSupportFragmentManager(), LOCK_DIALOG_TAG);
        } else {
            logger.trace("dialog has shown");
        }
    }

    /**
     * On R and later the intent asks specifically for strong-biometric enrollment. On P and Q it
     * opens fingerprint enrollment, and on older versions the general security page. The callback
     * registered in the constructor runs whatever the result code.
     */
    private void openOsFingerprintSettings() {
        logger.trace("Go to OS fingerprint settings page");
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED
                    , BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        try {
            settingsLauncher.launch(intent);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    /**
     * Every caller passes a new instance, so the reference check in practice always assigns and
     * logs.
     */
    private void setState(LockState value) {
        if (state != value) {
            logger.trace("new state:{}", value);
            state = value;
        }
    }

    /**
     * Cancel leaves the switch unchanged. The positive button dismisses the dialog before opening
     * settings.
     */
    private void showEnrollDialog() {
        logger.trace("");
        FragmentManager manager = activity.getSupportFragmentManager();

        if (manager.findFragmentByTag(ENROLL_TAG) == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder();
            builder.setCancelable(true)
                    .setTitle(activity.getString(AppResources.StringIds.biometric_dialog_title))
                    .setMessage(activity.getString(AppResources.StringIds.biometric_enroll_message))
                    .setNegativeButton(activity.getString(SharedResources.Strings.cancel), (dialog, which) -> {
                        // do nothing
                    })
                    .setPositiveButton(activity.getString(AppResources.StringIds.biometric_go_to_settings), (dialog, which) -> {
                        dialog.dismiss();
                        openOsFingerprintSettings();
                    });
            CommonDialog fragment = builder.create();
            try {
                fragment.show(manager, ENROLL_TAG);
            } catch (Exception e) {
                logger.error("Exception:\n", e);
            }
        } else {
            logger.trace("already shown {} dialog", ENROLL_TAG);
        }
    }

    private void showFallbackDialog() {
        logger.trace("");
        FragmentManager manager = activity.getSupportFragmentManager();

        if (manager.findFragmentByTag(FALLBACK_TAG) == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder();
            builder.setCancelable(true)
                    .setTitle(activity.getString(AppResources.StringIds.biometric_dialog_title))
                    .setMessage(activity.getString(AppResources.StringIds.biometric_fallback_message))
                    .setNegativeButton(activity.getString(SharedResources.Strings.cancel), (dialog, which) -> {
                        // do nothing
                    })
                    .setPositiveButton(activity.getString(SharedResources.Strings.ok), (dialog, which) -> {
                        showUnlockDialog();
                    });
            CommonDialog fragment = builder.create();
            try {
                fragment.show(manager, FALLBACK_TAG);
            } catch (Exception e) {
                logger.error("Exception:\n", e);
            }
        } else {
            logger.trace("already shown {} dialog", FALLBACK_TAG);
        }
    }

    /**
     * The switch is shown only when fingerprint hardware is available and the account does not
     * prefer the secondary method. The data store routes this switch's reads and writes to
     * UserPrefs, so setChecked persists to the legacy-mode flag when the preference is persistent.
     * The switch never toggles itself: a state must call setChecked.
     */
    public void setupPreference(@NonNull InterceptSwitchPreference preference) {
        switchPreference = preference;

        switchPreference.setVisible(FingerprintHelper.isFingerprintAvailable(activity) && !account.preferSecondary);

        switchPreference.setPreferenceDataStore(new FingerprintPreferenceStore(preferences));

        switchPreference.setChecked(preferences.isLegacyModeEnabled());

        switchPreference.setOnInterceptClickListener(v -> {
            // The requested value is the inverse of the current one. For example, if the switch is
            // off, checked is false and onChecked(true) starts enabling.
            boolean checked = switchPreference.isChecked();
            selectState();
            state.onChecked(!checked);
        });
    }


    private interface LockState {
        void onChecked(boolean checked);
    }


    /**
     * Chosen when strong biometrics cannot be used; the click is dropped and the switch keeps its
     * value.
     */
    class IdleLockState implements LockState {

        @Override
        public void onChecked(boolean checked) {
        }
    }

    class EnableLockState implements LockState {

        @Nullable
        private BiometricPrompt createPrompt(BiometricPrompt.AuthenticationCallback callback) {
            Executor executor = ContextCompat.getMainExecutor(activity);
            return new BiometricPrompt(activity, executor, callback);
        }

        /**
         * The parameter on is true when the user asks to enable the lock and false when the user
         * asks to disable it.
         */
        private void authenticate(final boolean on) {
            BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    logger.trace("errorCode:{}, errString:{}", errorCode, errString);
                    super.onAuthenticationError(errorCode, errString);
                    // Errors not listed, such as a user cancel, leave the switch unchanged. When
                    // disabling, the negative button carries the disable label and leads to the
                    // unlock dialog instead. When enabling, it is a plain Cancel and does nothing.
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_LOCKOUT:
                            showLockDialog();
                            break;
                        case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                            showPermanentLockDialog();
                            break;
                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                            if (!on) {
                                showUnlockDialog();
                            }
                            break;
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    logger.trace("");
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    logger.trace("");
                    super.onAuthenticationSucceeded(result);
                    if (on) {
                        //Try to get user from DB and write encrypted password into DB
                        LiveData<User> liveData = viewModel.getLiveByQuery(new SsoQuery(HostHashUtils.hashHostPort(false, account.accountId, account.serverAddress), false));
                        if (null == liveData) {
                            logger.warn("query user from DB failed");
                        } else {
                            liveData.observeForever(new androidx.lifecycle.Observer<User>() {
                                @Override
                                public void onChanged(@Nullable User user) {
                                    // Removing the observer on the first emission makes this a
                                    // one-time read. Without that, the forever observer would fire
                                    // again after viewModel.write and encrypt once more.
                                    liveData.removeObserver(this);

                                    if (null != user) {
                                        BiometricPrompt.CryptoObject resultCrypto = result.getCryptoObject();
                                        // resultCrypto is null when key setup failed. In that case
                                        // no encrypted value is written, but the switch is still
                                        // turned on below.
                                        if (FingerprintHelper.isSdkSupported() && resultCrypto != null) {
                                            Cipher cipher;
                                            try {
                                                cipher = resultCrypto.getCipher();
                                                // The cipher was unlocked by the biometric match, so
                                                // doFinal can run now. Its IV is stored alongside
                                                // the ciphertext so the value can be decrypted
                                                // later.
                                                byte[] encriptedServerHost = cipher.doFinal(account.serverHost.getBytes(StandardCharsets.UTF_8));
                                                String encryptedServerHost = new User.EncryptedPassword.Builder()
                                                        .setIv(cipher.getIV())
                                                        .setPwd(encriptedServerHost)
                                                        .build()
                                                        .cipherText;
                                                // Keeps the existing sha value in the second slot
                                                // and puts the encrypted host in the third; the
                                                // first slot is set to null.
                                                user.setPasswords(null, user.getShaPwd(), encryptedServerHost);
                                                viewModel.write(user);
                                            } catch (BadPaddingException | IllegalBlockSizeException exception) {
                                                logger.error("encrypt with biometric crypto failed, exception:\n", exception);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // 1 switch on
                        switchPreference.setChecked(true);
                        Toast.makeText(activity, AppResources.StringIds.fingerprint_setting_updated, Toast.LENGTH_SHORT).show();
                    } else {
                        LiveData<User> liveData = viewModel.getLiveByQuery(new SsoQuery(HostHashUtils.hashHostPort(false, account.accountId, account.serverAddress), false));
                        if (null == liveData) {
                            logger.warn("query user from DB failed");
                        } else {
                            liveData.observeForever(new androidx.lifecycle.Observer<User>() {
                                @Override
                                public void onChanged(User user) {
                                    liveData.removeObserver(this);
                                    if (null != user) {
                                        // Turning the lock off clears the third slot and keeps the
                                        // sha value.
                                        user.setPasswords(null, user.getShaPwd(), null);
                                        viewModel.write(user);
                                    }
                                }
                            });
                        }
                        // 2 switch off
                        switchPreference.setChecked(false);
                        Toast.makeText(activity, AppResources.StringIds.fingerprint_setting_updated, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            BiometricPrompt prompt = createPrompt(callback);
            BiometricPrompt.CryptoObject cryptoObject = null;
            // A crypto object is built only when enabling; disabling authenticates without one.
            if (FingerprintHelper.isSdkSupported() && on ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String keyId = HostHashUtils.hashHostPort(false, account.accountId, account.serverAddress);
                    try {
                        try {
                            SecretKey key = AndroidKeyStoreUtil.createBiometricKey(keyId);

                            Cipher cipher = AndroidKeyStoreUtil.getCipher();
                            cipher.init(Cipher.ENCRYPT_MODE, key);

                            cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                        } catch (KeyPermanentlyInvalidatedException e) {
                            // Uses to clear the invalidated key
                            logger.trace("KeyPermanentlyInvalidatedException:{}\n", KeyExceptionMessages.describe(e));
                            AndroidKeyStoreUtil.deleteKeyEntry(keyId);
                            // Recreate biometric key and assign to cipher's cryptographic object.
                            SecretKey key = AndroidKeyStoreUtil.createBiometricKey(keyId);

                            Cipher cipher = AndroidKeyStoreUtil.getCipher();
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                        }
                    } catch (NoSuchAlgorithmException | NoSuchProviderException
                            | InvalidAlgorithmParameterException
                            | UnrecoverableKeyException | NoSuchPaddingException
                            | CertificateException | KeyStoreException | IOException | InvalidKeyException e) {
                        // On any of these failures cryptoObject stays null, so the prompt still
                        // runs without crypto.
                        logger.error("Create Biometric Key failed, exception:\n", e);
                    }
                }
            }

            BiometricPrompt.PromptInfo.Builder infoBuilder = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(AppResources.StringIds.biometric_prompt_title))
                    .setNegativeButtonText(on ? activity.getString(SharedResources.Strings.cancel) : activity.getString(AppResources.StringIds.biometric_prompt_disable_negative))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .setConfirmationRequired(false);
            BiometricPrompt.PromptInfo info = infoBuilder.build();
            if (cryptoObject != null) {
                prompt.authenticate(info, cryptoObject);
            } else {
                prompt.authenticate(info);
            }
        }

        @Override
        public void onChecked(boolean checked) {
            authenticate(checked);
        }
    }

    /**
     * Turning on opens the enroll dialog. Turning off without a usable biometric falls back to the
     * unlock dialog.
     */
    class EnrollLockState implements LockState {

        @Override
        public void onChecked(boolean checked) {
            if (checked) {
                showEnrollDialog();
            } else {
                showUnlockDialog();
            }
        }
    }

    /**
     * Only the fingerprint lock key is supported. For any other key, reads return false whatever
     * the default is, and writes are logged and dropped.
     */
    private class FingerprintPreferenceStore extends PreferenceDataStore {
        private final UserPrefs prefs;

        public FingerprintPreferenceStore(UserPrefs preferences) {
            prefs = preferences;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            if (activity.getString(AppResources.StringIds.pref_key_fingerprint_lock).equals(key)) {
                return prefs.isLegacyModeEnabled();
            } else {
                logger.warn("unsupported key:{}", key);
            }
            return false;
        }

        @Override
        public void putBoolean(String key, boolean value) {
            if (activity.getString(AppResources.StringIds.pref_key_fingerprint_lock).equals(key)) {
                prefs.setLegacyModeEnabled(value);
            } else {
                logger.warn("unsupported key:{}", key);
            }
        }
    }

    /**
     * Returns this so that it can be chained right after the constructor.
     */
    public FingerprintLockController withViewModel(ServerUserViewModel viewModel) {
        this.viewModel = viewModel;
        return this;
    }
}
