/*
 * Hosts the portal (sign-in) navigation graph and decides where a user lands: a startup view model
 * reports whether OOBE is done, and the observer routes to OOBE, to the login/signup screens, or
 * straight to MainActivity when a logged-in account exists. Menu actions, account selection and
 * the flavor policy's upgrade check all converge on onComplete, which hands the launch intent to
 * MainActivity and finishes. A back-press flag shared with onDestroy decides whether the app
 * session is reset. Feedback email is built from an attachment-path LiveData whose states drive a
 * progress dialog tagged with emailProgressTag.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuProvider;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.dialog.AccountHelpDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.fingerprint.FingerprintOobeDialog;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.mail.Resource;
import com.galsario.remote.policy.DefaultFlavorPolicy;
import com.galsario.remote.policy.FlavorPolicy;
import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferencePortalActivity;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.security.FingerprintHelper;
import com.galsario.remote.utils.ResourceUtils;

import app.ui.binding.PortalActivityBinding;
import startup.StartupViewModel;
import feedback.FeedbackViewModel;
import feedback.FeedbackViewModelFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalActivity extends BaseActivity implements FlavorPolicy.Callback {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    private NavController navController;
    private AppPreferences appPreferences;
    private AppBarConfiguration appBarConfiguration;

    private StartupViewModel startupViewModel;
    private FeedbackViewModel loginViewModel;

    /**
     * Set by the back callback only when a back press is about to finish the activity; onDestroy
     * reads it so that only a back-out resets the session, not the finish done by onComplete.
     */
    private boolean finishOnBack = false;
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            log.trace("");
            final int itemId = menuItem.getItemId();
            // The test-crash item shows a snackbar and then throws, so the method never returns
            // normally for this item.
            if (itemId == R.id.action_test_crash) {
                Snackbar.make(findViewById(R.id.snackbar_anchor), "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                log.trace("");
                                PortalActivity.this.setResult(RESULT_OK);
                                PortalActivity.this.finish();
                            }
                        }).show();
                throw new RuntimeException("Create a RuntimeException for Firebase");
            } else if (itemId == R.id.action_account_help) {
                showAccountHelpDialog();
                return true;
            } else if (itemId == R.id.action_settings) {
                try {
                    startActivity(new Intent(PortalActivity.this, PreferencePortalActivity.class));
                } catch (ActivityNotFoundException ae) {
                    log.error("start PreferencePortalActivity error:\n", ae);
                } catch (Exception e) {
                    log.error("start PreferencePortalActivity error:\n", e);
                }
                return true;
            } else if (itemId == R.id.action_send_feedback) {
                // Feedback is started by creating/observing the view model, whose attachment
                // result drives emailAttachmentObserver.
                setupLoginViewModel();
                return true;
            }
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.menu_portal, menu);
        }
    };

    /**
     * On the first run signup is navigated on top of login, so pressing back from signup lands on
     * login; afterwards only login is shown. The first-run flag is cleared unconditionally after
     * navigating.
     */
    private void navigateToInitialScreen() {
        log.trace("");
        if (appPreferences.getFirstRun()) {
            navigateToLogin();
            navigateToSignup();
        } else {
            navigateToLogin();
        }
        appPreferences.setFirstRun(false);
    }

    /**
     * Looks up the dialog by tag and dismisses it if present; a missing fragment is a no-op, and
     * any exception (including a failed cast) is swallowed.
     */
    private void dismissDialog(String fragmentTag) {
        log.trace("tag:{}", fragmentTag);
        try {
            DialogFragment fragmentBase = (DialogFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragmentBase != null) {
                fragmentBase.dismiss();
            }
        } catch (Exception ignore) {
        }
    }

    private final String emailProgressTag = "ProgressDialogFragment_Email";
    /**
     * ViewModelProvider scopes the view model to this activity, so repeated menu taps reuse the
     * same instance. Requires the application context to implement LogFolderProvider, otherwise
     * the cast throws.
     */
    private void setupLoginViewModel() {
        loginViewModel = new ViewModelProvider(PortalActivity.this, new FeedbackViewModelFactory()).get(FeedbackViewModel.class);
        loginViewModel.attachmentResult.observe(PortalActivity.this, emailAttachmentObserver);
        loginViewModel.loadAttachment(((LogFolderProvider) getApplicationContext()).getLogDirectory());
    }



    private final Observer<Resource<String>> emailAttachmentObserver = new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> attachmentPathRes) {
                // LOADING shows the progress dialog, SUCCESS dismisses it and composes the email,
                // and every other status only dismisses it.
                switch (attachmentPathRes.status) {
                    case LOADING:
                        showEmailProgressDialog();
                        break;
                    case SUCCESS:
                        dismissDialog(emailProgressTag);
                        final Locale DEFAULT_LOCALE = Locale.getDefault();
                        // The timestamp uses Locale.US so the subject's digits and format do not
                        // vary with the device locale.
                        String subject = getString(R.string.feedback_email_subject, new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()));
                        // The body carries app name, build strings and device/locale details from
                        // android.os.Build and the default locale, filled into the string
                        // resource's placeholders in this order.
                        String body = getString(R.string.feedback_email_body,
                                getString(R.string.app_name),
                                "3.8.0.25", 30800250,
                                android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                                android.os.Build.VERSION.RELEASE, android.os.Build.PRODUCT,
                                android.os.Build.DEVICE, android.os.Build.HARDWARE,
                                DEFAULT_LOCALE.getLanguage(), DEFAULT_LOCALE.getCountry());
                        // An empty or null path sends the email with no attachment rather than a
                        // File for an empty name.
                        EmailHelper.sendEmail(PortalActivity.this, body, false, subject,
                                TextUtils.isEmpty(attachmentPathRes.data) ? null : new File(attachmentPathRes.data));
                        break;
                    default:
                        dismissDialog(emailProgressTag);
                        break;
                }
            }
    };


    private void showFingerprintOobe() {
        log.trace("");
        // Looking up by tag first prevents stacking a second OOBE dialog when one is already
        // shown. This path does not proceed to loginAccount itself.
        FingerprintOobeDialog dialog = (FingerprintOobeDialog) getSupportFragmentManager().findFragmentByTag("DialogOobeFingerprint");
        if (dialog == null) {
            dialog = new FingerprintOobeDialog();
            dialog.setCancelable(true);
            try {
                dialog.show(getSupportFragmentManager(), "DialogOobeFingerprint");
                // Runs the show transaction immediately so the tag lookup above finds the dialog
                // on a following call.
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                log.error("show DialogFingerprintHints error:\n", e);
            }
        } else {
            log.trace("DialogOobeFingerprint dialog has show!");
        }
    }

    private void showAccountHelpDialog() {
        AccountHelpDialog dialog = new AccountHelpDialog();
        try {
            dialog.show(getSupportFragmentManager(), "AccountHelpDialogFragment");
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    private void navigateToLogin() {
        log.trace("");
        // Calls made before the nav host is set up, or when it was not a NavHostFragment, do
        // nothing.
        if (navController != null) {
            try {
                NavDestination destination = navController.getCurrentDestination();
                if (destination != null) {
                    int dstId = destination.getId();
                    // Skips navigating when login is already the current destination, so a second
                    // copy is not pushed.
                    if (dstId == R.id.portal_fragment_login) {
                        log.warn("target fragment still in stack, skip to recreate the dest fragment");
                        return;
                    }
                }
                navController.navigate(R.id.action_to_portal_fragment_login);
            } catch (Exception e) {
                log.error("NavController navigate portalFragmentLogin exception:\n", e);
            }
        }
    }

    private void navigateToOobe() {
        log.trace("");
        if (navController != null) {
            try {
                navController.navigate(R.id.action_to_portal_fragment_oobe);
            } catch (Exception e) {
                log.error("NavController navigate portalFragmentOobe exception:\n", e);
            }
        }
    }

    private void navigateToSignup() {
        log.trace("");
        if (navController != null) {
            // A value of 0 from the policy means no signup destination exists, and navigation is
            // skipped.
            int dest = FlavorPolicyBuilder.createPolicy(DefaultFlavorPolicy.class).getTitleResId();
            if (dest != 0) {
                try {
                    navController.navigate(dest);
                } catch (Exception e) {
                    log.error("NavController navigate PortalFragmentSignup exception:\n", e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");

        PortalActivityBinding binding = PortalActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        final ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setDisplayShowTitleEnabled(false);
        }
        // Requires the application to be RemoteApp; menuProvider is registered after content is
        // set so the toolbar can host its items.
        appPreferences = ((RemoteApp) getApplicationContext()).getAppPrefs();
        addMenuProvider(menuProvider);
        // OnBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Set before popping so it already holds true if finish() runs, and reset to false
                // when the pop succeeded and the activity stays.
                finishOnBack = true;
                log.trace("");
                // The activity finishes when there is no navController, or when popBackStack() on it returns
                // false.
                if (navController != null && ! navController.popBackStack()) {
                    finish();
                } else if (navController == null) {
                    finish();
                } else {
                    finishOnBack = false;
                }
            }
        });

        Fragment navHost = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHost instanceof NavHostFragment) {
            final NavHostFragment navHostFragment = (NavHostFragment) navHost;
            final NavController navController = navHostFragment.getNavController();
            navController.setGraph(R.navigation.nav_portal);
            this.navController = navController;
            // Login is the only top-level destination, so the toolbar shows no Up arrow there but
            // does on OOBE and signup screens.
            AppBarConfiguration.Builder builder = new AppBarConfiguration.Builder(new int[] {R.id.portal_fragment_login});
            appBarConfiguration = builder.build();
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        }

        startupViewModel = new ViewModelProvider(PortalActivity.this).get(StartupViewModel.class);
        // The OOBE-done LiveData drives the first navigation; observing with this as owner stops
        // updates once the activity is destroyed.
        startupViewModel.load(true);
        startupViewModel.getOobeDone().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean first) {
                // A null value means startup data is not ready yet, so routing waits for a real
                // value.
                if (first == null) return;
                if (first.booleanValue()) {
                    LoginView collector = ((RemoteApp) getApplication()).getLoginSession();
                    // Both an account and a logged-in state are required to skip the portal;
                    // either missing falls back to the login/signup flow.
                    if (collector.getAccount() != null && collector.isLoggedIn()) {
                        onComplete();
                    } else {
                        navigateToInitialScreen();
                    }
                } else {
                    navigateToOobe();
                }
            }
        });

        OnApplyWindowInsetsListener onApplyWindowInsetsListener = new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
                // append padding in the view which attach the listener
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                Insets headerInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Top padding clears the status/system bars and bottom padding follows the
                // keyboard, which is zero while the keyboard is hidden; start and end padding are
                // kept.
                v.setPadding(v.getPaddingStart(), headerInsets.top, v.getPaddingEnd(), insets.bottom);
                // clear the inset
                return WindowInsetsCompat.CONSUMED;
            }
        };
        // attach a listener which listen the inset of window insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), onApplyWindowInsetsListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.trace("");
        if (loginViewModel != null) {
            loginViewModel.release();
        }
        // Only a finish triggered by back on an empty stack resets the session; a configuration
        // change is not finishing, and onComplete's finish leaves finishOnBack false.
        if (isFinishing() && finishOnBack) {
            ((RemoteApp)getApplication()).resetSession();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.trace("");
    }

    @Override
    protected void onResume() {
        // Non-tablet devices are locked to portrait; the orientation is requested only when it
        // differs, so each resume does not request it again.
        if (!ResourceUtils.isTabletDevice(this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    public void loginAccount(AccountItem accountItem) {
        // The policy's upgrade check receives onComplete as its callback, so MainActivity is
        // opened when the check calls back.
        FlavorPolicyBuilder.createPolicy(DefaultFlavorPolicy.class).checkUpgrade(accountItem, PortalActivity.this, this::onComplete);
    }

    public void onAccountSelected(AccountItem account, boolean uriLaunch) {
        UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);
        // The fingerprint OOBE is offered only when legacy mode is off, the OOBE has not been done
        // for this account, a fingerprint sensor is available, the launch did not come from a URI
        // and the account does not prefer secondary; any failing condition logs in directly.
        if (! userPrefs.isLegacyModeEnabled() && ! userPrefs.isFingerprintOobe() &&
                FingerprintHelper.isFingerprintAvailable(getApplicationContext()) && ! uriLaunch
                && !account.preferSecondary) {
            showFingerprintOobe();
        }
        else {
            loginAccount(account);
        }
    }


    @Override
    public void onComplete() {
        log.trace("");
        final Intent intent = new Intent(this, MainActivity.class);
        // The launch intent's action and data are forwarded so MainActivity can act on the same
        // request, such as a URI launch.
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            // finish() runs only after startActivity succeeded; if it throws, the portal stays
            // open and the error is only logged.
            finish();
        } catch (ActivityNotFoundException ae) {
            log.error("start MainActivity error:\n", ae);
        } catch (Exception e) {
            log.error("start MainActivity error:\n", e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        log.trace("");
        if (navController != null) {
            // Navigation UI handles Up first; the superclass is the fallback when the graph has
            // nothing to pop.
            return NavigationUI.navigateUp(navController, appBarConfiguration)
                    || super.onSupportNavigateUp();
        } else {
            return super.onSupportNavigateUp();
        }
    }

    public void showEmailProgressDialog() {
        log.trace("");
        try {
            FragmentManager fm = getSupportFragmentManager();
            // The tag check keeps repeated LOADING emissions from opening a second dialog; the
            // dialog is non-cancelable, so it closes only through dismissDialog.
            DialogFragment sendingProgressDialog = (DialogFragment) fm.findFragmentByTag(emailProgressTag);
            if (sendingProgressDialog == null) {
                DialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(
                        new ProgressDialogFragment.ProgressInfo.ProgressInfoBuilder()
                                .setMessage(getString(R.string.feedback_email_preparing))
                                .setCancelable(false)
                                .build());
                progressDialogFragment.show(fm, emailProgressTag);
                // Commits the show at once so the next lookup by emailProgressTag finds the
                // fragment.
                fm.executePendingTransactions();
            } else {
                log.trace("still show, go skip");
            }
        } catch (Exception ignore) {
        }
    }

}
