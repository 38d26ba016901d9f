/*
 * Shows the login flow's dialogs and screens on the host's support fragment manager and turns
 * their button clicks into calls on the LoginViewListener. Most show methods first look up their
 * dialog by a fixed tag and then skip, or update it in place, so repeated calls do not stack
 * copies. restoreState hands the same listener fields back to dialogs the fragment manager
 * recreated. showLoginResult routes a LoginResult's code to one of the show methods.
 * onAccountRemoved builds a LoginArgument and submits it to the LoginViewModel from the
 * dependencies, and dismiss cancels through that same view model.
 */
package com.galsario.remote.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import common.CommonResources;

import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.braravik.json.BraravikRestPassword;
import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.ProxyAuthDialogFragment;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.SslCertAlertDialog;
import com.galsario.remote.dialog.PolicyDialogForApp;
import com.galsario.remote.dialog.PolicyDialogForLogin;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;
import com.galsario.remote.sso.WebViewFragment;
import com.galsario.remote.utils.NetworkUtils;

import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginViewImpl implements LoginView2 {
    /**
     * Passed as the request code when showLoginResult opens the web view for result code 101.
     */
    public static final int DEFAULT_VALUE = 1;
    public final Logger logger = LoggerFactory.getLogger("ST-View");
    // Dialog TAG
    private static final String PORTAL_FAILED_DIALOG_TAG = "portal_failed_dialog";
    private static final String RESET_PASSWORD_DIALOG_TAG = "RESET_PASSWORD_DIALOG";
    private static final String CHANGE_LOGIN_MODE_TAG = "CHANGE_LOGIN_MODE_DIALOG";
    /**
     * Tag of the dialog built by showServerError, looked up again by restoreState.
     */
    private final String teamErrorTag = "TEAM_ERROR";
    @NonNull
    private final FragmentHost viewHolder;
    @NonNull
    private final LoginViewDependencies dependencies;
    /**
     * May be null; every listener below checks it before forwarding, so a click then does nothing
     * beyond what the dialog itself does.
     */
    private final LoginViewListener viewCallback;
    /**
     * Cancel on the progress dialog from openUrl reports onLoginCompleted; it is attached only
     * when dependencies.isShowing() is false.
     */
    private final DialogInterface.OnClickListener progressCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewCallback != null) {
                viewCallback.onLoginCompleted();
            }
        }
    };
    /**
     * Attached to the ProxyAuthDialogFragment from showLoading; any button, whatever `which` is,
     * reports onLogout.
     */
    private final DialogInterface.OnClickListener proxyAuthListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(viewCallback != null){
                viewCallback.onLogout();
            }
        }
    };
    /**
     * Positive button of the showServerError dialog; it forwards to onForgotPassword.
     */
    private final DialogInterface.OnClickListener teamErrorRetryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewCallback != null){
                viewCallback.onForgotPassword();
            }
        }
    };

    /**
     * Cancel of the showServerError dialog; it forwards to onCancelled.
     */
    private final DialogInterface.OnClickListener teamErrorCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewCallback != null){
                viewCallback.onCancelled();
            }
        }
    };

    /**
     * Positive button of the showLoginError dialog under CHANGE_LOGIN_MODE_TAG; it forwards to
     * onDismissed.
     */
    private final DialogInterface.OnClickListener changeLoginModeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewCallback != null) {
                viewCallback.onDismissed();
            }
        }
    };

    /**
     * Positive button of the policy dialog from hideLoading; it forwards to onReset, the same
     * callback as loginFailedListener.
     */
    private final DialogInterface.OnClickListener policyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewCallback != null) {
                viewCallback.onReset();
            }
        }
    };

    /**
     * Positive (change login mode) button of the showAlert dialog; it forwards to onReset.
     */
    private final DialogInterface.OnClickListener loginFailedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewCallback != null) {
                viewCallback.onReset();
            }
        }
    };

    public LoginViewImpl(FragmentHost holder, LoginViewListener callback, LoginViewDependencies context) {
        this.viewHolder = holder;
        this.viewCallback = callback;
        this.dependencies = context;
    }

    @Override
    public void fetchLoginInfo(Resource<LoginResult> data) {
        logger.trace("");
    }

    @Override
    public void showMessage(String tag) {
        if (viewHolder.getFragmentManager() != null) {
            try {
                DialogFragment dialog = (DialogFragment) viewHolder.getFragmentManager().getSupportFragmentManager().findFragmentByTag(tag);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    @UiThread
    public void restoreState(Bundle bundle) {
        logger.trace("");
        if (bundle != null && viewHolder.getFragmentManager() != null) {
            FragmentManager supportFragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();

            // Tag used by showLoading; the cast assumes only a ProxyAuthDialogFragment is
            // registered under it.
            DialogFragment fragment = (DialogFragment) supportFragmentManager.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (fragment != null) {
                ProxyAuthDialogFragment dialog = (ProxyAuthDialogFragment) fragment;
                dialog.setClickListener(proxyAuthListener);
            }

            // Progress dialog from openUrl; its cancel listener is rebound here even if openUrl
            // left it unset because isShowing() was true.
            fragment = (DialogFragment) supportFragmentManager.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
            if (fragment != null) {
                ProgressDialogFragment dialog = (ProgressDialogFragment) fragment;
                dialog.setCancelListener(progressCancelListener);
            }

            // Server error dialog: both the positive and cancel listeners are rebound, matching
            // showServerError.
            fragment = (DialogFragment) supportFragmentManager.findFragmentByTag(teamErrorTag);
            if (fragment != null) {
                CommonDialog dialog = (CommonDialog) fragment;
                dialog.setPositiveListener(teamErrorRetryListener);
                dialog.setCancelListener(teamErrorCancelListener);
            }

            // Only the positive listener is rebound, because showLoginError gave its negative
            // button none.
            fragment = (DialogFragment) supportFragmentManager.findFragmentByTag(CHANGE_LOGIN_MODE_TAG);
            if (fragment != null) {
                CommonDialog dialog = (CommonDialog) fragment;
                dialog.setPositiveListener(changeLoginModeListener);
            }

            // Policy dialog from hideLoading.
            fragment = (DialogFragment) supportFragmentManager.findFragmentByTag("PolicyDialogFragmentForLogin");
            if (fragment != null) {
                PolicyDialogForLogin dialog = (PolicyDialogForLogin) fragment;
                dialog.setPositiveListener(policyListener);
            }
        }
    }

    @Override
    public void showAccountInfo(AccountItem account, String securityHint) {
        logger.trace("");
        if (viewHolder.getFragmentManager() != null) {
            showMessage(ProgressDialogFragment.class.getSimpleName());
            showMessage("DialogFingerprint");
            try {
                NavController controller = Navigation.findNavController(viewHolder.getFragmentManager(), AppResources.Id.login_container);
                Bundle args = new Bundle();
                args.putString("BUNDLE_SECURITY_HINT_TAG", securityHint);
                controller.navigate(AppResources.Id.action_login_to_two_step_verification, args);
            } catch (Exception e) {
                logger.warn("NavController navigate Login2SV exception:\n", e);
            }
        }
    }

    @Override
    @UiThread
    public void showLoginError(String message, String title) {
        logger.trace("");
        if (viewHolder.getFragmentManager() != null) {
            final Resources resources = viewHolder.getFragmentManager().getResources();
            final FragmentManager fragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(CHANGE_LOGIN_MODE_TAG);
            if (dialog == null) {
                new CommonDialog.Builder()
                        .setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(resources.getString(CommonResources.StringIds.ok), changeLoginModeListener)
                        .setNegativeButton(resources.getString(CommonResources.StringIds.dialog_cancel), null)
                        .create()
                        .show(fragmentManager, CHANGE_LOGIN_MODE_TAG);
            }
        }
    }

    @Override
    public void showFragment(String url, String account, @Nullable Fragment callback, int requestCode) {
        if (viewHolder.getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("ACCOUNT", account);
            final FragmentManager supportFragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            if (beginTransaction != null) {
                if (supportFragmentManager.findFragmentByTag(WebViewFragment.class.getSimpleName()) == null) {
                    Fragment fragment = new WebViewFragment();
                    fragment.setArguments(bundle);
                    // The result key is the same class-name string as the fragment tag, with
                    // callback as lifecycle owner. Results are then delivered to
                    // dependencies.getNavigationState() only while callback is at least STARTED,
                    // and the listener is cleared when callback is destroyed.
                    supportFragmentManager.setFragmentResultListener(WebViewFragment.class.getSimpleName(), callback, dependencies.getNavigationState());
                    beginTransaction.replace(AppResources.Id.login_container, fragment, WebViewFragment.class.getSimpleName());
                    beginTransaction.addToBackStack(null);
                    try {
                        // commit throws IllegalStateException if the host already saved its state;
                        // that is logged and the web view is not shown.
                        beginTransaction.commit();
                    } catch (Exception e) {
                        logger.error("openLoginSSOUrl exception:\n", e);
                    }
                }
            }
        }
    }

    @Override
    public void notifyAccountChanged(AccountItem account) {
        logger.trace("");
    }

    @Override
    @UiThread
    public void showLoading() {
        logger.trace("");
        try {
            FragmentManager manager = viewHolder.getFragmentManager().getSupportFragmentManager();
            DialogFragment fragment = (DialogFragment) manager.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (fragment != null) {
                logger.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
                return;
            }
            ProxyAuthDialogFragment dialog = new ProxyAuthDialogFragment();
            dialog.setClickListener(proxyAuthListener);
            dialog.show(manager, "ProxyAuthorizationDialogFragment");
        } catch (Exception e) {
            logger.error("Show ProxyDialog exception:\n", e);
        }
    }

    @Override
    public void hideLoading() {
        if (viewHolder.getFragmentManager() != null) {
            final FragmentManager supportFragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) supportFragmentManager.findFragmentByTag("PolicyDialogFragmentForLogin");
            if (dialogFragment == null) {
                DialogFragment policyDialog = PolicyDialogForLogin.newInstance(new PolicyDialogForLogin.PolicyArguments.PolicyArgumentsBuilder().setGateway(null).setOnPrem(false).build());
                policyDialog.setCancelable(false);
                ((PolicyDialogForLogin) policyDialog).setPositiveListener(policyListener);
                try {
                    policyDialog.show(supportFragmentManager, "PolicyDialogFragmentForLogin");
                    // show only schedules the transaction. Running it now attaches the dialog at
                    // once, so a call that follows straight away finds it by tag instead of adding
                    // a second one.
                    supportFragmentManager.executePendingTransactions();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    @UiThread
    public void showServerError(String errorMessage) {
        logger.trace("");
        if (viewHolder.getFragmentManager() != null) {
            final Resources resources = viewHolder.getFragmentManager().getResources();
            try {
                final FragmentManager fragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
                DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(teamErrorTag);
                if (dialogFragment == null) {
                    String title = resources.getString(AppResources.StringIds.switch_team_error_title);
                    new CommonDialog.Builder()
                            .setTitle(title)
                            .setMessage(errorMessage)
                            .setPositiveButton(resources.getString(CommonResources.StringIds.ok), teamErrorRetryListener)
                            .setNegativeButton(resources.getString(CommonResources.StringIds.dialog_cancel), teamErrorCancelListener)
                            .create()
                            .show(fragmentManager, teamErrorTag);
                    // Attaches the dialog at once so the tag check above sees it on the next call.
                    fragmentManager.executePendingTransactions();
                }
            } catch (Exception e) {
                logger.error("showSwitchTeamErrorDialog exception:\n", e);
            }
        }
    }

    @Override
    public void onAccountRemoved(AccountItem account) {
        logger.trace("");
        if (account != null && viewHolder.getFragmentManager() != null) {
            LoginViewModel viewModel = dependencies.getLoginStore();
            if (viewModel != null) {
                Context context = viewHolder.getFragmentManager().getApplicationContext();
                boolean allowOffline = dependencies.isOfflineAllowed();
                boolean lookupEnabled = dependencies.isEnabled();
                final Resources resources = viewHolder.getFragmentManager().getResources();
                UserPrefs prefs = dependencies.getAccountSettings(account);
                AppPreferences mAppPreferences = dependencies.getPreference();
                // Runs before the network check, so feature state is reset even when the login is
                // then aborted for lack of network.
                FeatureViewModel.getInstance().reset();
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Offline saving comes from isOfflineAllowed, global lookup support from the
                    // app preferences, and the lookup-enabled flag from isEnabled; the lookup
                    // version is a fixed string.
                    LoginOption.LoginOptionBuilder builder = new LoginOption.LoginOptionBuilder()
                            .setSaveAccount(allowOffline)
                            .setGlobalLookup(mAppPreferences.isGlobalLookupSupported())
                            .setLookupVersion("3.8.0.0")
                            .setLookupEnabled(lookupEnabled);
                    // The device name field is filled from the account preferences' getVersion
                    // value.
                    String deviceName = prefs.getVersion();
                    logger.trace("msgVer:{}", deviceName);
                    // The user agent field carries the public key PEM from the app's Crypto. It
                    // stays null if context or crypto is null, and the cast needs the application
                    // to be a RemoteApp.
                    String userAgent = null;
                    if (context != null) {
                        Crypto crypto = ((RemoteApp) context.getApplicationContext()).getSecurityManager().getCrypto(context);
                        if (crypto != null) {
                            userAgent = crypto.getPublicKeyPem();
                        }
                    }

                    BraravikCipherBean keyStore = dependencies.getKeyStore();
                    // LoginViewModel.submitLogin publishes a loading Resource, clears the
                    // LoginView, then calls verify with the view model as result listener.
                    viewModel.submitLogin(new LoginArgument.LoginArgumentBuilder().setAccount(account)
                            .setOptions(builder.build())
                            .setDeviceName(deviceName)
                            .setUserAgent(userAgent)
                            .setKeyStore(keyStore)
                            .build());
                } else {
                    logger.warn("network is not available, abort login");
                    // The title is network_unavailable and the message is connect_network_problem,
                    // shown in the shared showAlert dialog.
                    showAlert(resources.getString(AppResources.StringIds.network_unavailable),
                            resources.getString(AppResources.StringIds.connect_network_problem));
                }
            }
        }
    }

    @Override
    public void showLoginResult(@NonNull LoginResult data, boolean needCheckOfflineMode) {
        logger.trace("");
        if (viewHolder.getFragmentManager() != null) {
            final Resources resources = viewHolder.getFragmentManager().getResources();
            final AccountItem account = data.getLoginInfo().getAccount();
            final int resultCode = data.code;
            final String title = resources.getString(AppResources.StringIds.network_unavailable);
            final String errMsg = data.getMessage();
            switch (resultCode) {
                // Codes -100, 1 and 8 share one alert. msg is errMsg, or browser_logged_in_msg
                // when errMsg is empty. If the notification cache holds a non-empty list, the
                // first notification's text goes on its own line before msg: notice "Server
                // update" and msg "Done" give "Server update\nDone".
                case -100:
                case 1:
                case 8: {
                    String notice;
                    final String msg;
                    dependencies.getPreference().getLoginMode();
                    if (TextUtils.isEmpty(errMsg)) {
                        msg = resources.getString(AppResources.StringIds.browser_logged_in_msg);
                    } else {
                        msg = errMsg;
                    }
                    notice = null;
                    if (NotificationCache.hasNotifications()) {
                        List<BraravikNotificationJson> notifications = NotificationCache.getNotifications();
                        if (notifications != null && notifications.size() > 0) {
                            notice = notifications.get(0).getText();
                        }
                    }
                    if (notice != null) {
                        showAlert(title, notice + "\n" + msg);
                    } else {
                        showAlert(title, msg);
                    }
                }
                break;
                case 2:
                    // Code 2 shows the proxy authorization dialog.
                    showLoading();
                    break;
                case 3: {
                    // errMsg "Timeout" gives "Timeout\n" followed by the connect_network_problem
                    // text; an empty errMsg gives only that text.
                    String message = TextUtils.isEmpty(errMsg) ? resources.getString(AppResources.StringIds.connect_network_problem) : errMsg + "\n" + resources.getString(AppResources.StringIds.connect_network_problem);
                    showAlert(resources.getString(CommonResources.StringIds.connection_failed), message);
                }
                break;
                case 4:
                    showAlert(resources.getString(AppResources.StringIds.ssl_error_title), resources.getString(AppResources.StringIds.ssl_error_message));
                    break;
                case 5: {
                    String serverName = null;
                    // The try guards against a null account: the NullPointerException is swallowed
                    // and serverName stays null for showCertificateDialog.
                    try {
                        serverName = account.serverAddress;
                    } catch (Exception ignored) {
                    }
                    // When isSpecialFlag() is true, showCertificateDialog trusts the first
                    // certificate straight away without showing a dialog.
                    boolean saveFlag = dependencies.isSpecialFlag();
                    showCertificateDialog(serverName, data.getCertificates(), saveFlag);
                }
                break;
                case 6:
                    showAlert(resources.getString(AppResources.StringIds.ssl_error_title), resources.getString(AppResources.StringIds.ssl_error_detail_message));
                    break;
                case 7:
                    showAlert(resources.getString(AppResources.StringIds.login_error_title), resources.getString(AppResources.StringIds.login_error_message));
                    break;
                case 101: {
                    // account must be non-null here. data.getAccount() is passed as the URL and
                    // the account id as the ACCOUNT argument of the web view.
                    String accountId = account.accountId;
                    showFragment(data.getAccount(), accountId, dependencies.getFragment(), DEFAULT_VALUE);
                }
                break;
                case 102: {
                    String token = data.getToken();
                    // The token is passed as the security hint; the account argument is null.
                    showAccountInfo(null, token);
                }
                break;
                case 104: {
                    // no_email_info is the fallback when errMsg is empty; the alert is titled
                    // logout_failed.
                    String msg = TextUtils.isEmpty(errMsg) ? resources.getString(AppResources.StringIds.no_email_info) : errMsg;
                    showAlert(resources.getString(AppResources.StringIds.logout_failed), msg);
                }
                break;
                case 105: {
                    // With an empty errMsg, IDS_ERR_LOGIN_FAIL serves as both title and message.
                    String msg = TextUtils.isEmpty(errMsg) ? resources.getString(AppResources.StringIds.IDS_ERR_LOGIN_FAIL) : data.getMessage();
                    showAlert(resources.getString(AppResources.StringIds.IDS_ERR_LOGIN_FAIL), msg);
                }
                break;
                case 106: {
                    // getRestPassword() must be non-null here. ssoClick false makes the negative
                    // button read dialog_cancel.
                    BraravikRestPassword json = data.getRestPassword();
                    String url = json.getResetUrl();
                    String message = json.getMessage();
                    showConfirm(message, url, false);
                }
                break;
                case 107:
                    showLoginError(data.getMessage(), resources.getString(AppResources.StringIds.network_unavailable));
                    break;
                default:
                    // Message and error code are joined with no space: message "Denied" and code
                    // 42 give "Denied(42)".
                    showAlert(title, data.getMessage() + "(" + data.getErrorCode() + ")");
                    break;
            }
        }
    }

    @Override
    @UiThread
    public void openUrl(String ssoUrl) {
        logger.trace("");
        if (viewHolder.getFragmentManager() != null) {
            final Resources resources = viewHolder.getFragmentManager().getResources();
            try {
                final FragmentManager supportFragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
                DialogFragment fragment = (DialogFragment) supportFragmentManager.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                if (fragment != null) {
                    logger.trace("still show, go skip");
                    return;
                }
                boolean showing = dependencies.isShowing();
                ProgressDialogFragment progress = ProgressDialogFragment.newInstance(new ProgressDialogFragment.ProgressInfo
                        .ProgressInfoBuilder()
                        .setMessage(resources.getString(AppResources.StringIds.login_loading))
                        .setCancelable(false)
                        .setTransparent(showing)
                        .build());
                if (!showing) {
                    progress.setCancelListener(progressCancelListener);
                }
                progress.show(supportFragmentManager, ProgressDialogFragment.class.getSimpleName());
                supportFragmentManager.executePendingTransactions();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    @UiThread
    public void showAlert(String title, String message) {
        logger.trace("");
        if (viewHolder.getFragmentManager() != null) {
            try {

                FragmentManager fragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
                CommonDialog commonDialog = (CommonDialog) fragmentManager.findFragmentByTag(PORTAL_FAILED_DIALOG_TAG);
                if (commonDialog != null) {
                    commonDialog.setTitle(title);
                    commonDialog.setMessage(message);
                    return;
                }
                final Resources resources = viewHolder.getFragmentManager().getResources();
                new CommonDialog.Builder()
                        .setTitle(title)
                        .setMessage(message)
                        .setLinkify(true)
                        .setCancelable(false)
                        .setPositiveButton(resources.getString(AppResources.StringIds.change_login_mode), loginFailedListener)
                        .setNegativeButton(resources.getString(CommonResources.StringIds.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMessage(PORTAL_FAILED_DIALOG_TAG);
                            }
                        })
                        .create()
                        .show(fragmentManager, PORTAL_FAILED_DIALOG_TAG);
                // Attaches the alert at once, so a following call takes the update-in-place path
                // above instead of adding a second alert.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showLoginFailedDialog exception:\n", e);
            }
        }
    }

    @Override
    @UiThread
    public void showConfirm(String message, String url, boolean ssoClick) {
        logger.trace("");
        if (viewHolder.getFragmentManager() == null) {
            return;
        }
        final Resources resources = viewHolder.getFragmentManager().getResources();
        FragmentManager fragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
        AlertDialogFragment fragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(RESET_PASSWORD_DIALOG_TAG);
        if (fragment == null) {
            fragment = (AlertDialogFragment) AlertDialogFragment.newInstance(new AlertDialogFragment.AlertArgs
                    .AlertArgsBuilder()
                    .setTitle(resources.getString(AppResources.StringIds.password_expire_title))
                    .setMessage(message)
                    .setUrl(url)
                    .setLoginSuccess(ssoClick)
                    .setPositiveText(resources.getString(AppResources.StringIds.password_expire_continue))
                    .setNegativeText(resources.getString(ssoClick ? AppResources.StringIds.password_expire_change_password : AppResources.StringIds.dialog_cancel))
                    .build());

            fragment.setPositiveListener((dialogInterface, i) -> {
                if (viewCallback != null) {
                    viewCallback.onOpenUrl(url);
                }
            });
            fragment.setNegativeListener((dialogInterface, i) -> {
                if (viewCallback != null) {
                    viewCallback.onLoginStateChanged(ssoClick);
                }
            });
            fragment.show(fragmentManager, RESET_PASSWORD_DIALOG_TAG);
        } else {
            logger.trace("reset password dialog has showed");
        }
    }

    @Override
    @UiThread
    public void showCertificateDialog(String url, X509Certificate[] certificates, boolean saveFlag) {
        logger.trace("");
        if (viewHolder.getFragmentManager() == null || certificates == null || certificates.length == 0) {
            return;
        }
        String alias = KeyStoreManager.getHostFromUrl(url);
        // This check only logs; the next check applies the fallback alias.
        if (TextUtils.isEmpty(alias)) {
            logger.warn("Generate certificate entry alias failed, then apply default alias");
        }
        if (TextUtils.isEmpty(alias)) {
            // The fallback alias is "login" followed by the current epoch milliseconds, so each
            // fallback gets a distinct entry name.
            alias = "login" + System.currentTimeMillis();
        }
        X509Certificate certificate = certificates[0];
        SslIgnoreCallback sslIgnoreCallback = (alias2, certificate2) -> {
            if (viewCallback != null) {
                viewCallback.onCertificateTrusted(alias2, certificate2);
            }
        };
        // With saveFlag, trust is reported straight away and no dialog is shown.
        if (saveFlag) {
            sslIgnoreCallback.trust(alias, certificate);
            return;
        }

        try {
            final FragmentManager mFragmentManager = viewHolder.getFragmentManager().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) mFragmentManager.findFragmentByTag("DIALOG_SSL_CERT_TAG");
            if (dialogFragment == null) {
                // The lambda below needs an effectively final copy, because alias may have been
                // reassigned above.
                String finalAlias = alias;
                SslCertAlertDialog.SslCertAlertBuilder builder = new SslCertAlertDialog.SslCertAlertBuilder()
                        .setCancelable(false)
                        .setTitleResId(AppResources.StringIds.ssl_error_title)
                        .setCertificates(certificates);
                SslCertAlertDialog fragment;
                AppPreferences preferences = dependencies.getPreference();
                // When the preferences' saved flag is set, the dialog offers continue and cancel,
                // and continue trusts the certificate under the alias. Otherwise the ignore option
                // is hidden and the single OK button only dismisses, so nothing is trusted.
                if (preferences.isSavedFlag()) {
                    fragment = builder
                            .setHideIgnore(false)
                            .setNegativeButtonResId(AppResources.StringIds.ssl_cancel)
                            .setPositiveButtonResId(AppResources.StringIds.ssl_continue)
                            .build();
                    fragment.setNegativeListener((dialog, which) -> {

                    });
                    fragment.setPositiveListener((dialog, which) -> sslIgnoreCallback.trust(finalAlias, certificate));
                } else {
                    fragment = builder
                            .setHideIgnore(true)
                            .setPositiveButtonResId(CommonResources.StringIds.ok)
                            .build();
                    fragment.setPositiveListener((dialog, which) -> {
                        dialog.dismiss();
                    });
                }
                fragment.show(mFragmentManager, "DIALOG_SSL_CERT_TAG");
                // Attaches the dialog at once so the DIALOG_SSL_CERT_TAG check sees it on a quick
                // repeat call.
                mFragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showSSLCertDialog exception:\n", e);
        }
    }

    @Override
    public void dismiss() {
        logger.trace("");
        LoginViewModel viewModel = dependencies.getLoginStore();
        if (viewModel == null) {
            return;
        }
        viewModel.cancelLogin();
    }

    /**
     * Collaborators and flags are read from here at each call rather than stored. For example,
     * isShowing decides whether the progress dialog is transparent, and isSpecialFlag decides
     * whether a certificate is trusted without a dialog.
     */
    public interface LoginViewDependencies {

        boolean isSpecialFlag();

        ServerUserViewModel getTeamRepository();

        FragmentResultListener getNavigationState();

        Fragment getFragment();

        boolean isShowing();

        LoginView getLoginRepository();

        LoginViewModel getLoginStore();

        KeyStoreManager getHolder();

        boolean isOfflineAllowed();

        boolean isEnabled();

        AppPreferences getPreference();

        BraravikCipherBean getKeyStore();

        UserPrefs getAccountSettings(AccountItem accountItem);
    }


    /**
     * Gives the immediate saveFlag path and the dialog's continue button one way to trust a
     * certificate: both forward to onCertificateTrusted.
     */
    private interface SslIgnoreCallback {
        void trust(@NonNull String alias, @NonNull X509Certificate certificate);
    }
}
