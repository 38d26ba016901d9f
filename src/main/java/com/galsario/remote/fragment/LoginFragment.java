/*
 * Runs the sign-in screen: it fills the email and password fields from saved preferences, starts a
 * login through the shared login agent and reacts to the agent's progress states. When Sign in is
 * clicked, prepareSignIn stores the typed credentials as temporary values and loads them into the
 * Braravik context, and the agent then reports back through progressListener. A started state
 * promotes the temporary credentials to saved ones and continues to first-run setup or the main
 * activity. A stopped state is turned into an error, timeout, proxy or two-step dialog, and
 * several stopped states can start one automatic sign-in. The observer is registered only between
 * onStart and onStop, and the dialogs are tagged DialogFragments whose listeners call back into
 * the agent.
 */
package com.galsario.remote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.braravik.BraravikContext;
import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.remote.MainActivity;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.ProgressListener;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.progress.STProgressState;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.serverlist.ServerListFilter;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.Spid;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener
{

    public static final String  TAG           = "LoginFragment";

    /**
     * Request code given to the first-run fragment as its target, and matched again in
     * onActivityResult.
     */
    private final static int     REQUEST_FIRST_OOBE   = 1;

    final Logger logger = LoggerFactory.getLogger("ST-Main");

    private TextView createAccountView;
    private TextView createAccountStbView;
    private Button stbFreeTrialButton;
    EditText emailText;
    private EditText passwordText;
    Button signInButton;
    private CheckBox stayLoginCheckBox;

    private LinearLayout panelContent;

    private ScrollView contentScrollView;
    private TextView pannelTitle;

    private TextView pannelSubTitle;
    private TextView forgotPasswordView;

    /**
     * Written on the agent's callback thread and again on the UI thread; updateFormEnabled reads
     * it to lock the form while a login is running.
     */
    STProgressState.State loginState = STProgressState.State.ST_UNKNOWN;    // current Login state

    /**
     * Null until onViewCreated; initViews, the state handlers and the credential helpers all read
     * it afterwards.
     */
    SharedPreferences prefs = null;

    /**
     * Created when the fragment is constructed; progressListener posts each state change through
     * it so that views are touched on that handler's thread.
     */
    Handler handler = new Handler();

    STLoginAgent loginAgent;

    /**
     * Both flags are set only by the two InputValidators in initViews; sign-in is enabled, auto
     * sign-in allowed and Enter accepted only when both are true.
     */
    boolean passwordValid = false;
    boolean emailValid    = false;

    boolean needAutoLogin = true;       // perform auto sign-in once, see triggerAutoSignIn()
    boolean autoSignIn    = false;      // indicate current sign in process is auto sign-in

    /**
     * Comes from the bLaunchByURI argument; when true, it is passed on to the two-step fragment
     * and the launching intent's data is forwarded to MainActivity.
     */
    private boolean launchedByUri = false;
    private BraravikContext braravikContext;
    /**
     * Set to true only when a case-7 stop is seen and offline login is allowed for an unchanged
     * account; it picks the timeout text and shows the timeout dialog's OK button.
     */
    boolean offlineMode = false;

    private static final String PROGRESS_DIALOG_TAG = "DIALOG_PROGRESS_TAG";
    private static final String FAILED_DIALOG_TAG   = "DIALOG_FAILED_TAG";
    private static final String TIMEOUT_DIALOG_TAG  = "DIALOG_TIMEOUT_TAG";

    /**
     * Agent observer registered in onStart and removed in onStop, so states only arrive while the
     * fragment is started.
     */
    private ProgressListener progressListener = new ProgressListener()
    {
        @Override
        protected void onStateChanged(final STProgressState.State openState, final int error, final String errString, final String securityHint, final String securityMethod)
        {
            loginState = openState;

            logger.trace("LoginSt:{}, taskResult:{}, err:{}", loginState, error, errString);

            // The runnable may run after the fragment has detached, so it exits when there is no
            // activity before using getString or views.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(getActivity() == null) {
                        return;
                    }

                    loginState = openState;
                    updateFormEnabled();
                    // Only ST_STARTED, ST_STOPPED and ST_UNKNOWN act here; other states only
                    // refresh the form through updateFormEnabled above.
                    switch (openState) {
                        case ST_STARTED:
                        {
                            dismissDialog(PROGRESS_DIALOG_TAG);
                            // The login succeeded, so the temporary credentials typed for this
                            // attempt become the saved ones before the next screen opens.
                            restoreSavedAccount();
                            // FIRSTRUN defaults to true when absent, so a fresh install goes to
                            // the first-run fragment, whose result later arrives in
                            // onActivityResult.
                            if(prefs.getBoolean("FIRSTRUN", true)) {
                                gotoFirstOobe();
                                break;
                            }
                            onLoginPassed();
                            break;
                        }
                        case ST_STOPPED:
                        {
                            dismissDialog(PROGRESS_DIALOG_TAG);

                            String errStr = errString;
                            String title = getString(R.string.oobe_login_diag_err_title);
                            // A non-empty error string from the agent is shown as it stands and
                            // the code switch is skipped; only an empty string lets the numeric
                            // code choose the text or another dialog.
                            if(TextUtils.isEmpty(errStr)) {
                                switch (error) {
                                    // Codes 0 and 2 show no dialog; they only give a pending auto
                                    // sign-in its single chance.
                                    case 0:
                                    case 2:
                                    {
                                        if (needAutoLogin) {
                                            triggerAutoSignIn();
                                        }
                                        break;
                                    }
                                    case 3:
                                        errStr = getString(R.string.oobe_login_diag_err_text_ste);
                                        break;
                                    case 4: {
                                        errStr = getString(R.string.oobe_login_diag_not_allow_text);
                                        title = getString(R.string.oobe_login_diag_not_allow_title);
                                        break;
                                    }
                                    // Cases 6, 7 to 9 and 18 leave errStr empty, so the failed
                                    // dialog below is not shown and each opens its own screen
                                    // instead.
                                    case 6:     // proxy athentication
                                    {
                                        showProxyAuthDialog();
                                        break;
                                    }
                                    // No break here: after possibly turning on offline mode, case
                                    // 7 runs the shared 8 and 9 timeout handling.
                                    case 7:
                                        if (AppMode.getInstance().isOfflineLoginAllowed() && isAccountUnchanged()) {
                                            offlineMode = true;
                                        }
                                    case 8:
                                    case 9: {
                                        String alertString = null;

                                        // The first cached notification text, if any, is put above
                                        // the timeout text; for example, a notice "X" gives the
                                        // message "X\n" followed by the chosen description.
                                        if (NotificationCache.hasNotifications()) {
                                            List<BraravikNotificationJson> alertNotifyList = NotificationCache.getNotifications();
                                            if (alertNotifyList != null && alertNotifyList.size() > 0) {
                                                BraravikNotificationJson alertNotify = alertNotifyList.get(0);
                                                alertString = alertNotify.getText();
                                            }
                                        }
                                        // Code 8 keeps the general error title, while codes 7 and
                                        // 9 switch to the timeout title.
                                        if (error != 8) {
                                            title = getString(R.string.oobe_logintimeout_diag_title);
                                        }

                                        String tmpStr;
                                        if (offlineMode) {
                                            tmpStr = getString(R.string.oobe_logintimeout_diag_err_desc);
                                        } else {
                                            tmpStr = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);
                                        }

                                        if (alertString != null) {
                                            tmpStr = alertString + "\n" + tmpStr;
                                        }

                                        showTimeoutDialog(title, tmpStr);

                                        break;
                                    }

                                    case 11:
                                        errStr = getString(R.string.ssl_certificate_expired);
                                        title  = getString(R.string.ssl_certificate_warning_title);
                                        break;
                                    case 12:
                                        errStr = getString(R.string.ssl_certificate_warning);
                                        title  = getString(R.string.ssl_certificate_warning_title);
                                        break;
                                    case 13:
                                        errStr = getString(R.string.ssl_certificate_not_yet_valid);
                                        title  = getString(R.string.ssl_certificate_warning_title);
                                        break;
                                    // The agent needs a second factor, so the credentials are
                                    // saved as on success and the hint and method go to the
                                    // two-step fragment.
                                    case 18:    // 2SV
                                    {
                                        restoreSavedAccount();
                                        gotoLogin2SV(autoSignIn, securityHint, securityMethod);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }

                            if(!TextUtils.isEmpty(errStr)) {
                                showFailedDialog(title, errStr);
                            }

                            break;
                        }
                        // An unknown state, as seen when no login has run yet, is also a point
                        // where the one pending auto sign-in may fire.
                        case ST_UNKNOWN:
                            if (needAutoLogin) {
                                triggerAutoSignIn();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    public LoginFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restore whether auto sign in is still pending
        if(savedInstanceState != null) {
            needAutoLogin = savedInstanceState.getBoolean("bNeedAutoLogin");
        }

        // The launching intent may turn auto sign in off
        Bundle extra = getActivity().getIntent().getExtras();
        if(extra != null) {
            logger.trace("FORCE NOT SIGN IN");
            needAutoLogin = extra.getBoolean("AUTO_SIGNIN", needAutoLogin);
        }
        logger.trace("getIntent bNeedAutoLogin:{}", needAutoLogin);

        // The fragment argument bLaunchByURI defaults to false when absent.
        final Bundle args = getArguments();
        if(args != null) {
            launchedByUri = args.getBoolean("bLaunchByURI", false);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The shared account frame is inflated first, and the login form is added into its
        // pannel_content container.
        final View rootView = inflater.inflate(R.layout.account_frame, container, false);

        panelContent = (LinearLayout) rootView.findViewById(R.id.pannel_content);
        final LinearLayout content = (LinearLayout)inflater.inflate(R.layout.account_content_login, null);
        panelContent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // prefs, the Braravik context and the login agent are set up before initViews, which reads
        // prefs. All later handlers depend on them too.
        prefs = Common.getPreferences(getActivity());

        braravikContext = RemoteApp.getBraravikContext(getActivity());

        loginAgent = STLoginAgent.getInstance(getActivity().getApplicationContext());

        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view)
    {
        pannelTitle = (TextView)view.findViewById(R.id.pannel_title);
        pannelSubTitle = (TextView)view.findViewById(R.id.pannel_sub_title);
        contentScrollView = (ScrollView)view.findViewById(R.id.content_scrollview);
        emailText = (EditText)view.findViewById(R.id.email_text);
        passwordText    = (EditText)view.findViewById(R.id.password_text);
        signInButton    = (Button)view.findViewById(R.id.sign_in_btn);
        createAccountView = (TextView)view.findViewById(R.id.create_account);
        createAccountStbView = (TextView)view.findViewById(R.id.create_account_stb);
        stbFreeTrialButton = (Button)view.findViewById(R.id.stb_free_trial_btn);
        forgotPasswordView = (TextView)view.findViewById(R.id.pwd_forgot);
        stayLoginCheckBox = (CheckBox)view.findViewById(R.id.stay_login_cb);

        final View pannelTitleIcon = view.findViewById(R.id.pannel_title_icon);
        // The title icon is made visible on the login screen, and the title row opens the
        // explanatory dialog on click.
        pannelTitleIcon.setVisibility(View.VISIBLE);

        view.findViewById(R.id.oobe_title_line).setOnClickListener(this);

        pannelTitle.setText(R.string.oobe_login_title);

        passwordText.setTypeface(Typeface.DEFAULT);

        ViewUtil.underline(forgotPasswordView);
        ViewUtil.underline(createAccountView);

        forgotPasswordView.setOnClickListener(this);
        // When account creation is turned off, the link is hidden and gets no click listener, so
        // the first-visit auto click further down is skipped as well.
        if (AppMode.getInstance().isCreateAccountEnabled()) {
            createAccountView.setOnClickListener(this);
        } else {
            createAccountView.setVisibility(View.GONE);
        }

        if (AppMode.getInstance().isSubTitleEnabled()) {
            pannelSubTitle.setText(R.string.oobe_login_sub_title);
            pannelSubTitle.setVisibility(View.VISIBLE);
        } else {
            pannelSubTitle.setVisibility(View.GONE);
        }

        // The STB link text is built by putting the underlined link string into the format
        // resource and rendering the result as HTML; with STB turned off, both the link and the
        // free-trial button are hidden.
        if (AppMode.getInstance().isStbEnabled()) {
            String linkUrl = getResources().getString(R.string.create_account_link_stb);
            String formatString = getResources().getString(R.string.oobe_login_create_stb);
            String htmlText = String.format(formatString, "<u>" + linkUrl + "</u>");
            createAccountStbView.setText(Html.fromHtml(htmlText));
            createAccountStbView.setOnClickListener(this);
            stbFreeTrialButton.setOnClickListener(this);
        } else {
            createAccountStbView.setVisibility(View.GONE);
            stbFreeTrialButton.setVisibility(View.GONE);
        }

        signInButton.setOnClickListener(this);

        // The email counts as valid when it has at least one character that is not whitespace;
        // each change of validity updates emailValid and recomputes the Sign in button.
        new InputValidator<Object>(emailText) {
            @Override
            protected boolean isValid(final Object arg) {
                return isNotBlank((String) arg);
            }

            protected boolean isNotBlank(String str) {
                return str.trim().length() > 0;
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                emailValid = valid;
                updateSignInEnabled();
            }
        };

        // Same rule for the password: a value of spaces only is invalid and keeps Sign in
        // disabled.
        new InputValidator<Object>(passwordText) {
            @Override
            protected boolean isValid(final Object arg) {
                return isNotBlank((String) arg);
            }

            protected boolean isNotBlank(String str) {
                return str.trim().length() > 0;
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                passwordValid = valid;
                updateSignInEnabled();
            }
        };

        passwordText.setOnFocusChangeListener(this);
        // Enter is handled on key-up only: with both fields valid it clicks Sign in, and with an
        // invalid email it moves focus there. Key-up Enter is always consumed, even when only the
        // password is invalid and nothing happens.
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean consumed = true;
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    if (passwordValid && emailValid) {
                        signInButton.performClick();
                    } else if (!emailValid) {
                        emailText.requestFocus();
                    }
                } else {
                    consumed = false;
                }
                return consumed;
            }
        });

        // restore last credential if previous logged in
        String email = Common.getEmail(prefs);
        String enc   = Common.getPassword(prefs);
        String plain = null;
        if(!TextUtils.isEmpty(enc)) {
            try {
                plain = CryptoHelper.getInstance(getActivity()).decrypt(enc);
            } catch (Exception e) {
                logger.error("e:" + e.toString());
            }
        }
        // The password is only filled in when an email was saved; otherwise both fields are
        // cleared.
        if(!TextUtils.isEmpty(email)) {
            emailText.setText(email);
            passwordText.setText(plain);
        }
        else {
            emailText.setText("");
            passwordText.setText("");
        }

        // Stay signed in check box
        stayLoginCheckBox.setChecked(Common.isStayLogin(prefs, true));
        stayLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Common.setStayLogin(prefs, isChecked);
            }
        });

        // On the first creation of the view, the flag is stored as false with a synchronous commit
        // before the create-account screen is opened by a simulated click, so returning to login
        // does not open it again.
        if (prefs.getBoolean("SP_KEY_LOGIN_FIRST", true)) {
            prefs.edit().putBoolean("SP_KEY_LOGIN_FIRST", false).commit();
            if (AppMode.getInstance().isCreateAccountEnabled()) {
                createAccountView.performClick();
            }
        }

        // Focus goes to the first invalid field, email before password, and stays put when both
        // are valid.
        focusEmptyField();
    }

    public void focusEmptyField()
    {
        if(!emailValid) {
            emailText.requestFocus();
        } else if(!passwordValid) {
            passwordText.requestFocus();
        }
    }

    public void onClick(View v)
    {
        if(getActivity() == null) {
            logger.warn("Activity had detached");
            return;
        }

        // The soft keyboard is hidden for every click before the view id is checked.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.sign_in_btn:
                logger.trace("SIGIN/SIGOUT");
                FeatureViewModel.getInstance().reset();
                // Without a network connection no login is started; the failed dialog is shown,
                // and its buttons still call stopLogin.
                if (NetworkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    // Order matters here. prepareSignIn fills the Braravik context and temp prefs
                    // before login reads them, and shouldClearCredentials depends on what
                    // prepareSignIn stored.
                    prepareSignIn();
                    loginAgent.login(shouldClearCredentials());
                    // Null arguments are passed, and the dialog's Cancel button leads to
                    // loginAgent.cancelLogin through its cancel listener.
                    showProgressDialog(null);
                }
                else {
                    showFailedDialog(getString(R.string.oobe_login_diag_err_title), getString(R.string.oobe_login_diag_err_text));
                }
                break;
            case R.id.pwd_forgot:
                logger.trace("FORGOT PASSWORD");
                gotoResetPassword();
                break;
            case R.id.create_account: {
                logger.trace("CREATE");
                gotoCreateAccount();
                break;
            }
            case R.id.stb_free_trial_btn: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.free_trial_link_stb)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            }
            case R.id.create_account_stb: {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://" + getResources().getString(R.string.create_account_link_stb)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            }
            case R.id.oobe_title_line:
                showWhatIsDialog();
                break;
        }
    }

    private void gotoCreateAccount()
    {
        if(getActivity() == null) {
            return;
        }

        // Replaces the whole content area and adds the transaction to the back stack, so Back
        // returns to this login fragment.
        final FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, new CreateFragment(), "CreateFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void gotoResetPassword()
    {
        if(getActivity() == null) {
            return;
        }

        final FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, new ResetFragment(), "ResetFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the two-step screen with the auto sign-in flag, the hint and the method from the
     * agent; bLaunchByURI is only added when it is true.
     */
    final void gotoLogin2SV(final boolean autoSignIn, final String hint, final String method)
    {
        if(getActivity() == null) {
            return;
        }

        final Bundle args = new Bundle();
        if(this.launchedByUri) {
            args.putBoolean("bLaunchByURI", this.launchedByUri);
        }
        args.putBoolean("BUNDLE_AUTO_LOGIN_TAG", autoSignIn);
        args.putString("BUNDLE_SECURITY_HINT_TAG", hint);
        args.putString("BUNDLE_SECURITY_METHOD_TAG", method);

        final FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        final Fragment fragment = new Login2SVFragment();
        ft.replace(android.R.id.content, fragment, "Login2SVFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The arguments are set before commit, so the new fragment has them when it is created.
        fragment.setArguments(args);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * With both fields valid, a starting, stopping or started login locks the button and both text
     * fields, and any other state unlocks them. With a field invalid, only the button is disabled
     * and the text fields are left as they are.
     */
    final void updateFormEnabled()
    {
        if (passwordValid && emailValid) {
            switch (loginState) {
                case ST_STARTING:
                case ST_STOPPING:
                    signInButton.setEnabled(false);
                    signInButton.setClickable(false);
                    emailText.setEnabled(false);
                    passwordText.setEnabled(false);
                    break;
                case ST_STARTED:
                    signInButton.setEnabled(false);
                    signInButton.setClickable(false);
                    emailText.setEnabled(false);
                    passwordText.setEnabled(false);
                    break;
                default:
                    signInButton.setEnabled(true);
                    signInButton.setClickable(true);
                    emailText.setEnabled(true);
                    passwordText.setEnabled(true);
                    break;
            }
        } else {
            signInButton.setEnabled(false);
            signInButton.setClickable(false);
        }
    }

    /**
     * Blocking progress dialog shown during a login attempt; only its Cancel button can cancel it,
     * which passes the cancel on to the listener set by showProgressDialog.
     */
    public static class ProgressDialogFragment extends DialogFragment
    {
        private DialogInterface.OnCancelListener cancelListener;

        public void setCancelListener(DialogInterface.OnCancelListener listener)
        {
            this.cancelListener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Bundle args = getArguments();

            final ProgressDialog dialog = new ProgressDialog(getActivity());
            // Making the fragment non-cancelable stops Back and outside touches; dialog.cancel
            // from the button still runs this fragment's onCancel.
            setCancelable(false);
            dialog.setCancelable(false);    // prevent the dialog being cancelled by hitting the ESC/Menu key
            dialog.setMessage(getString(R.string.oobe_login_diag_title));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            super.onCancel(dialog);
            // The listener is only held in a field, so a dialog recreated by the system has none,
            // and the null check keeps onCancel working then.
            if(cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }
    private void showProgressDialog(final Bundle args)
    {
        if(getActivity() == null) {
            return;
        }

        final FragmentManager fm = getActivity().getFragmentManager();
        // A progress dialog already shown under this tag is reused, so repeated clicks do not
        // stack a second one.
        if(fm.findFragmentByTag(PROGRESS_DIALOG_TAG) == null) {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginAgent.cancelLogin();
                }
            });
            dialog.setCancelable(false);
            dialog.setArguments(args);
            dialog.show(fm, PROGRESS_DIALOG_TAG);
        }
    }

    /**
     * Timeout dialog whose buttons depend on offline mode: a positive OK that continues without
     * the server, and a negative button that stops the login.
     */
    public static class TimeoutDialogFragment extends DialogFragment
    {
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnCancelListener dismissListener;

        public void setOkListener(DialogInterface.OnClickListener listener)
        {
            this.okListener = listener;
        }

        public void setCancelListener(DialogInterface.OnClickListener listener)
        {
            this.cancelListener = listener;
        }

        public void setDismissListener(DialogInterface.OnCancelListener listener)
        {
            dismissListener = listener;
        }

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Bundle args = getArguments();
            // Title and message come only from the arguments bundle, so showTimeoutDialog must
            // always set them before show.
            final String title = args.getString("title");

            final String message = args.getString("message");

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok_button), okListener)
                    .setNegativeButton(getString(R.string.cancel_button), cancelListener)
                    .create()
                    ;
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            super.onCancel(dialog);
            if(dismissListener != null) {
                dismissListener.onCancel(dialog);
            }
        }

        @Override
        public void onStart()
        {
            super.onStart();

            final Bundle args = getArguments();
            if(args != null) {
                boolean bOfflineMode = args.getBoolean("OfflineMode", false);
                // Dialog buttons exist only after the dialog is shown, hence the change here. With
                // offline mode on, OK is visible and the negative button reads Cancel; with it
                // off, OK is hidden and the negative button reads OK, which still calls stopLogin.
                final AlertDialog ad  = (AlertDialog)getDialog();
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(bOfflineMode? View.VISIBLE:View.GONE);
                ad.getButton(DialogInterface.BUTTON_NEGATIVE).setText(bOfflineMode? getString(R.string.cancel_button):getString(R.string.ok_button));
            }

            final TextView message = (TextView)getDialog().findViewById(android.R.id.message);
            if(message != null) {
                // Web, email and phone patterns in the message, such as a notification text,
                // become tappable links.
                Linkify.addLinks(message, Linkify.ALL);
                message.setAutoLinkMask(Linkify.ALL);
            }
        }
    }

    final void showTimeoutDialog(String title, String msg)
    {
        if(getActivity() == null) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putBoolean("OfflineMode", offlineMode);

        TimeoutDialogFragment dialog = new TimeoutDialogFragment();
        // In offline mode, OK goes on as if the login had passed, through onLoginPassed.
        dialog.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onLoginPassed();
            }
        });
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginAgent.stopLogin();
            }
        });
        // Cancelling with Back or an outside touch stops the login, just like the negative button.
        dialog.setDismissListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginAgent.stopLogin();
            }
        });
        dialog.setArguments(args);
        dialog.show(getActivity().getFragmentManager(), TIMEOUT_DIALOG_TAG);
    }

    /**
     * Error dialog with a single OK, placed on the negative button; both OK and a cancel stop the
     * agent's login.
     */
    public static class FailedDialogFragment extends DialogFragment
    {
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnCancelListener cancelListener;

        public void setOkListener(DialogInterface.OnClickListener listener)
        {
            this.okListener = listener;
        }

        public void setCancelListener(DialogInterface.OnCancelListener listener)
        {
            this.cancelListener = listener;
        }

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Bundle args = getArguments();
            final String title = args.getString("title");

            final String message = args.getString("message");

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.ok_button), okListener)
                    .create()
                    ;
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            super.onCancel(dialog);
            if(cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }

        @Override
        public void onStart()
        {
            super.onStart();
            final TextView message = (TextView)getDialog().findViewById(android.R.id.message);
            if(message != null) {
                Linkify.addLinks(message, Linkify.ALL);
                message.setAutoLinkMask(Linkify.ALL);
            }
        }
    }

    /**
     * Used for errors from the agent, a missing network and a denied feature set; in each case
     * closing it calls loginAgent.stopLogin.
     */
    final void showFailedDialog(String title, String msg)
    {
        if(getActivity() == null) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);

        FailedDialogFragment dialog = new FailedDialogFragment();
        dialog.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginAgent.stopLogin();
            }
        });
        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginAgent.stopLogin();
            }
        });
        dialog.setArguments(args);
        dialog.show(getActivity().getFragmentManager(), FAILED_DIALOG_TAG);
    }

    final void showProxyAuthDialog()
    {
        if(getActivity() == null) {
            return;
        }

        DialogFragment dialog = new ProxyAuthorizationDialogFragment();
        ((ProxyAuthorizationDialogFragment)dialog).setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signInButton.performClick();
            }
        });
        dialog.show(getActivity().getFragmentManager(), "DIALOG_PROXY_ALERT_TAG");
    }

    private void showWhatIsDialog()
    {
        if(getActivity() == null) {
            return;
        }

        DialogFragment dialog = new WhatIsDialogFragment();
        dialog.show(getActivity().getFragmentManager(), "DIALOG_WHAT_IS_TAG");
    }

    private void dismissDialog(String tag)
    {
        // Any exception is swallowed, including a null activity here, so dismissing is best
        // effort.
        try {
            final FragmentManager fm = getActivity().getFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        catch (Exception e) {
        }
    }


    final void gotoFirstOobe()
    {
        if(getActivity() == null) {
            return;
        }

        final FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        final Fragment fragment = new FirstOOBEFragment();
        // This fragment is the target, so the first-run fragment's result comes back through
        // onActivityResult with REQUEST_FIRST_OOBE.
        fragment.setTargetFragment(this, REQUEST_FIRST_OOBE);
        ft.replace(android.R.id.content, fragment, FirstOOBEFragment.class.getSimpleName());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FIRST_OOBE:
                // A first-run result of OK continues to the main flow; any other result stops the
                // login and closes the activity.
                if(resultCode == Activity.RESULT_OK) {
                    onLoginPassed();
                } else {
                    loginAgent.stopLogin();
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }


    public void onStart()
    {
        super.onStart(); // Always call the superclass method first

        logger.trace("");

        // Registering here and removing in onStop keeps the listener active only while the
        // fragment is visible.
        loginAgent.addLoginObserver(progressListener);

        ViewUtil.getDisplayInfo(getActivity().getWindowManager().getDefaultDisplay(), getActivity().getApplicationContext());
    }

    public void onStop()
    {
        super.onStop();    /* Always call the superclass method first */

        logger.trace("");

        loginAgent.removeLoginObserver(progressListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Remember whether auto sign in is still pending
        if(outState != null) {
            // The flag is restored in onCreate; this value is false once triggerAutoSignIn has
            // run.
            outState.putBoolean("bNeedAutoLogin", needAutoLogin);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Unlike updateFormEnabled, this ignores the login state and only follows the two validity
     * flags.
     */
    public void updateSignInEnabled()
    {
        if (passwordValid && emailValid) {
            signInButton.setEnabled(true);
            signInButton.setClickable(true);
        } else {
            signInButton.setEnabled(false);
            signInButton.setClickable(false);
        }
    }

    /**
     * The pending flag is cleared before the check, so auto sign-in gets at most one chance per
     * fragment. It fires only when Stay signed in is checked and both fields are valid, and
     * autoSignIn then marks the attempt for the two-step screen and MainActivity.
     */
    final void triggerAutoSignIn()
    {
        needAutoLogin = false;
        if (stayLoginCheckBox.isChecked() && emailValid && passwordValid) {
            autoSignIn = true;
            signInButton.performClick();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        switch (v.getId()) {
            case R.id.password_text:
                // Focusing the password clears it, so a restored password has to be typed again
                // once the field is touched.
                if(hasFocus) {
                    ((EditText) v).setText("");
                }
                break;
            default:
                break;
        }
    }

    private void prepareSignIn()
    {
        // get current user input email & password
        final String email = emailText.getText().toString().trim().toLowerCase();
        final String plain = passwordText.getText().toString();
        String enc   = null;

        try
        {
            // If encryption throws, enc stays null and null is stored as the temporary password.
            enc = CryptoHelper.getInstance(getActivity().getApplicationContext()).encrypt(plain);
        } catch (Exception e) {
            logger.error("e:", e);
        }

        // store current user input in temp settings for rollback while login failed
        Common.setTempEmail(prefs, email);
        Common.setTempPassword(prefs, enc);

        // clear the saved credential in case user changed the email
        if(!email.equalsIgnoreCase(Common.getEmail(prefs)))
        {
            Common.setEmail(prefs, "");
            Common.setPassword(prefs, "");
        }

        // The username comes from the Spid parsed out of the email, and the plain password goes to
        // the context. The server is taken from the Spid when it has one, and otherwise from the
        // app's API base URL.
        Spid spid = new Spid(email);
        braravikContext.setUsername(spid.getExtraInfo());
        braravikContext.setPassword(plain);

        if (TextUtils.isEmpty(spid.getServer())) {
            braravikContext.setServerUrl(((RemoteApp) getActivity().getApplication()).getAppPrefs().getApiBaseUrl());
        } else {
            braravikContext.setServerUrl(spid.getServer());
        }
    }

    final void restoreSavedAccount()
    {
        final String email = Common.getTempEmail(prefs);
        final String pwd   = Common.getTempPassword(prefs);

        // With an empty temporary email, only the password is copied and the saved email stays as
        // it was.
        if(!TextUtils.isEmpty(email)) {
            Common.setEmail(prefs, email);
            Common.setPassword(prefs, pwd);
        }
        else {
            Common.setPassword(prefs, pwd);
        }
    }

    private void startMainActivity()
    {
        if(getActivity() == null) {
            return;
        }

        // For a URI launch, the original intent's data is forwarded as a view action, and
        // IS_AUTO_SIGNIN tells MainActivity whether this was an auto sign-in. The login activity
        // is then finished so that Back does not return to it.
        final Intent intent = new Intent(getActivity(), MainActivity.class);
        if (this.launchedByUri) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(getActivity().getIntent().getData());
        }

        final Bundle extras = new Bundle();
        extras.putBoolean("IS_AUTO_SIGNIN", autoSignIn);
        intent.putExtras(extras);

        startActivity(intent);
        getActivity().finish();
    }

    /**
     * True only when both temporary values match the saved ones; since prepareSignIn clears the
     * saved pair when the email changes, a new email gives false here.
     */
    final boolean isAccountUnchanged()
    {
        final String tmp_email = Common.getTempEmail(prefs);
        final String tmp_pwd   = Common.getTempPassword(prefs);
        final String email = Common.getEmail(prefs);
        final String pwd   = Common.getPassword(prefs);

        if(tmp_email.equals(email) && tmp_pwd.equals(pwd)) {
            return true;
        }

        return false;
    }

    /**
     * Called right after prepareSignIn: it returns false only when a saved password exists and the
     * email typed matches the saved email, and returns true for a new email because prepareSignIn
     * has just cleared the saved pair.
     */
    private boolean shouldClearCredentials()
    {
        final String tmp_email = Common.getTempEmail(prefs);
        final String email = Common.getEmail(prefs);
        final String pwd   = Common.getPassword(prefs);

        if(!TextUtils.isEmpty(pwd) && tmp_email.equals(email)) {
            return false;
        }

        return true;
    }

    final void onLoginPassed()
    {
        /*
         * refresh current ServerList
         */
        try {
            // Any exception from the server list refresh is swallowed, so a refresh failure does
            // not stop the flow to the main screen.
            ServerListFilter.getInstance(getActivity().getApplicationContext()).refresh();
        } catch (Exception e) {
        }

        if (AppMode.isSte()) {
            // The primary access is the remote control a business seat gives, the secondary the view.
            FeatureManager fc = FeatureViewModel.getInstance().getFeatureSet();
            // With neither capability, the not-allowed dialog is shown and the flow stops; with
            // view only, it returns without opening MainActivity; only remote control carries on.
            if (!fc.hasRemoteControl() && !fc.canView()) {
                try {
                    showFailedDialog(getString(R.string.oobe_login_diag_not_allow_title), getString(R.string.oobe_login_diag_not_allow_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (!fc.hasRemoteControl()) {
                return;
            }
        }

        startMainActivity();
    }
}
