/*
 * Drives the second sign-in step, where the user types a verification code. The fragment passes
 * the code, the trust-device choice and its launch arguments to the shared login agent, and a
 * progress dialog covers the wait. The agent reports state changes to a listener that is
 * registered between onStart and onStop. Each report is reposted to the handler, which updates the
 * verify button and then either continues toward the main activity or shows a failure dialog whose
 * text depends on the result code. On success the flow passes through a first-run setup fragment
 * or a permission check, opens the main activity and finishes the host activity.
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
import android.os.Bundle;
import android.os.Handler;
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

import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.MainActivity;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.progress.STProgressState;
import com.galsario.remote.progress.ProgressListener;
import com.galsario.remote.serverlist.ServerListFilter;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class Login2SVFragment extends Fragment implements View.OnClickListener {
    final static public String TAG = "Login2SVFragment";

    /**
     * Argument key read in onCreate. The flag is forwarded to the login agent and also to the main
     * activity as IS_AUTO_SIGNIN.
     */
    final static public String BUNDLE_AUTO_LOGIN_TAG    ="BUNDLE_AUTO_LOGIN_TAG";
    /**
     * Argument key for the verification method string, which is passed unchanged to
     * loginAgent.login.
     */
    public final static String BUNDLE_SECURITY_METHOD_TAG   = "BUNDLE_SECURITY_METHOD_TAG";
    /**
     * Argument key for text that replaces the message view's layout text, but only when it is
     * non-empty.
     */
    public final static String BUNDLE_SECURITY_HINT_TAG     = "BUNDLE_SECURITY_HINT_TAG";

    /**
     * Fragment-manager tag that lets showProgressDialog avoid stacking a second progress dialog
     * and lets dismissDialog find it later.
     */
    private final static String PROGRESS_DIALOG_TAG   = "DIALOG_PROGRESS_TAG";
    private final static String FAILED_DIALOG_TAG     = "DIALOG_FAILED_TAG";

    /**
     * Request code set on the first-run fragment, which this fragment targets; onActivityResult
     * matches on it.
     */
    private final static int REQUEST_CODE_FIRST_OOBE = 1;

    private TextView titleView;
    private TextView subTitleView;
    TextView messageView;
    private EditText codeEditText;
    Button verifyButton;
    private CheckBox trustDeviceCheckBox;
    private LinearLayout panelContent;
    private ScrollView contentScrollView;

    /**
     * Application-wide agent fetched in onViewCreated. onStart and onStop use it, so it must be
     * set before the fragment starts.
     */
    STLoginAgent loginAgent;

    private String securityMethod;
    private String securityHint;


    final Logger logger = LoggerFactory.getLogger("ST-Main");
    /**
     * Last state the agent reported. It is written in the listener callback and read by
     * updateVerifyButton and the posted runnable.
     */
    STProgressState.State loginState = STProgressState.State.ST_UNKNOWN;

    SharedPreferences preferences = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; agent callbacks are moved
     * onto that thread through it.
     */
    Handler handler = new Handler();

    /**
     * Set only by the input validator. It gates the Enter key, the verify click and both
     * button-refresh methods.
     */
    boolean inputValid = false;

    private boolean autoLogin = false;
    private boolean launchedByUri = false;
    @Override
    public void onCreate(@androidx.annotation.Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            // When true, startMainActivity forwards the host intent's data to the main activity.
            launchedByUri = getArguments().getBoolean("bLaunchByURI", false);
            autoLogin   = getArguments().getBoolean(BUNDLE_AUTO_LOGIN_TAG, false);
            securityMethod = getArguments().getString(BUNDLE_SECURITY_METHOD_TAG);
            securityHint = getArguments().getString(BUNDLE_SECURITY_HINT_TAG);
        } else {
            // Without arguments every option takes its default: no hint is shown and a null method
            // is sent to the agent.
            autoLogin = false;
            securityMethod = null;
            securityHint = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The account frame supplies the title and scroll container, and the second-step content
        // layout is inserted into its content panel.
        View root = inflater.inflate(R.layout.account_frame, container, false);
        this.panelContent = (LinearLayout) root.findViewById(R.id.pannel_content);

        // Inflating with a null parent drops the root's layout attributes, which is why addView
        // receives explicit MATCH_PARENT parameters.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.account_content_login_2sv, null);
        this.panelContent.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences and the agent must exist before bindViews runs, because it reads the
        // trust-device preference.
        this.preferences = Common.getPreferences(getActivity());
        this.loginAgent = STLoginAgent.getInstance(getActivity().getApplicationContext());

        bindViews(view);
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    private void bindViews(View root) {
        this.titleView = (TextView) root.findViewById(R.id.pannel_title);
        this.subTitleView = (TextView) root.findViewById(R.id.pannel_sub_title);
        this.contentScrollView = (ScrollView) root.findViewById(R.id.content_scrollview);

        this.messageView = (TextView) root.findViewById(R.id.message_2sv);
        this.codeEditText = (EditText) root.findViewById(R.id.code_text);
        this.verifyButton = (Button) root.findViewById(R.id.verify_btn);

        this.trustDeviceCheckBox = (CheckBox) root.findViewById(R.id.trust_device_cb);
        // The checkbox starts from the stored preference, defaulting to false, and every change is
        // written straight back, so the choice persists for later sign-ins.
        this.trustDeviceCheckBox.setChecked(Common.getTrustDevice(this.preferences, false));
        this.trustDeviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Common.setTrustDevice(preferences, isChecked);
            }
        });

        this.titleView.setText(R.string.oobe_login_2sv_title);
        // An empty or missing hint leaves the layout's own message text in place.
        if(!TextUtils.isEmpty(this.securityHint)) {
            this.messageView.setText(this.securityHint);
        }
        this.verifyButton.setOnClickListener(this);

        // Whitespace-only codes count as invalid: "  " trims to length 0, so the button stays
        // disabled. The input is cast to String.
        new InputValidator<Object>(this.codeEditText) {
            @Override
            protected boolean validate(Object input) {
                return isNonBlank((String) input);
            }

            protected boolean isNonBlank(String dst) {
                return (dst.trim().length() > 0);
            }


            @Override
            protected void onValidityChanged(boolean valid) {
                // A validity change refreshes the button without consulting loginState, unlike
                // updateVerifyButton.
                inputValid = valid;
                refreshVerifyButton();
            }
        };

        this.codeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the key-up half of Enter is acted on, so one press triggers at most one
                // click; key-down events fall through unhandled.
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    handled = true;

                    // Enter is consumed even when the code is invalid, but only a valid code
                    // simulates a click, which runs the same path as tapping verify.
                    if(inputValid) {
                        verifyButton.performClick();
                    }
                }
                return handled;
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Clicks can arrive after detach. Without an activity, the system services and strings
        // used below are unavailable.
        if(getActivity() == null) {
            logger.warn("Activity had detached");
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click, before any branch below can show a dialog.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.verify_btn: {
                logger.trace("SIGIN/SIGOUT");
                // Feature data from earlier is cleared before a new attempt, because
                // checkLoginPermission reads it after success.
                FeatureViewModel.getInstance().reset();
                // 1. check network
                if(!NetworkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    showFailedDialog(getString(R.string.oobe_login_diag_err_title), getString(R.string.oobe_login_diag_err_text));
                    return;
                }

                // 2. start login and show progress
                if (inputValid) {
                    loginAgent.login(autoLogin, false, securityMethod, codeEditText.getText().toString(), trustDeviceCheckBox.isChecked());
                    showProgressDialog(null);
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Called for each agent report. While the code is valid, a login that is starting, started or
     * stopping disables the button, and unknown, stopped or any other state enables it. An invalid
     * code always disables it. Example: a valid code with state ST_STOPPED re-enables the button
     * after a failed attempt.
     */
    final void updateVerifyButton() {

        if(inputValid) {
            switch (loginState) {
                case ST_STARTING:
                case ST_STOPPING:
                    verifyButton.setEnabled(false);
                    verifyButton.setClickable(false);
                    break;

                case ST_STARTED:
                    verifyButton.setEnabled(false);
                    verifyButton.setClickable(false);
                    break;

                case ST_UNKNOWN:
                case ST_STOPPED:
                default:
                    verifyButton.setEnabled(true);
                    verifyButton.setClickable(true);
            }
        } else {
            verifyButton.setEnabled(false);
            verifyButton.setClickable(false);
        }
    }

    /**
     * Shows at most one progress dialog. If one with the tag already exists, nothing is created
     * and args are ignored. The dialog is non-cancelable, so only its own cancel button ends it,
     * through cancelLogin.
     */
    private void showProgressDialog(Bundle args) {
        if (getActivity() != null){
            FragmentManager fm = getActivity().getFragmentManager();
            DialogFragment progressDialog = (DialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG_TAG);

            if (progressDialog == null) {
                progressDialog = new ProgressDialogFragment();
                ((ProgressDialogFragment)progressDialog).setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginAgent.cancelLogin();
                    }
                });
                progressDialog.setCancelable(false);
                progressDialog.setArguments(args);
                progressDialog.show(fm, PROGRESS_DIALOG_TAG);
            }
        }
    }

    /**
     * Unlike the progress dialog, a new failure dialog is created on each call without checking
     * the tag. Cancelling it and pressing its OK button both call stopLogin on the agent.
     */
    final void showFailedDialog(String title, String message) {
        if (getActivity() != null) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);

            DialogFragment failedDialog = new FailedDialogFragment();
            ((FailedDialogFragment)failedDialog).setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginAgent.stopLogin();
                }
            });
            ((FailedDialogFragment)failedDialog).setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginAgent.stopLogin();
                }
            });
            failedDialog.setArguments(args);
            failedDialog.show(getActivity().getFragmentManager(), FAILED_DIALOG_TAG);
        }
    }

    /**
     * The dialog's click listener re-runs the verify click, so a retry goes through the normal
     * network and validity checks again.
     */
    final void showProxyAuthorizationDialog() {
        if (getActivity() != null) {
            DialogFragment dialog = new ProxyAuthorizationDialogFragment();
            ((ProxyAuthorizationDialogFragment) dialog).setClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    verifyButton.performClick();
                }
            });
            dialog.show(getActivity().getFragmentManager(), "DIALOG_PROXY_ALERT_TAG");
        }
    }

    /**
     * Any exception is swallowed, including the one raised when getActivity() returns null after
     * detach, so dismissal is best-effort.
     */
    private void dismissDialog(String  dialogName){
        try{
            FragmentManager fm = getActivity().getFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(dialogName);
            if (dialog != null){
                dialog.dismiss();
            }
        }catch(Exception e){}
    }


    /**
     * Replaces the whole activity content with the first-run fragment and adds the change to the
     * back stack. The target-fragment link gives that fragment a way to report back to
     * onActivityResult under REQUEST_CODE_FIRST_OOBE.
     */
    final void showFirstOobe(){
        if (getActivity() != null){
            FragmentTransaction trans = getActivity().getFragmentManager().beginTransaction();
            Fragment firstOobe = new FirstOOBEFragment();
            firstOobe.setTargetFragment(this, REQUEST_CODE_FIRST_OOBE);
            trans.replace(android.R.id.content, firstOobe, FirstOOBEFragment.class.getSimpleName());
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    /**
     * Only the first-run request is handled. RESULT_OK continues to the permission check; any
     * other result stops the login and finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_CODE_FIRST_OOBE:{
                if(resultCode == Activity.RESULT_OK){
                    checkLoginPermission();
                } else {
                    //cancelled
                    loginAgent.stopLogin();
                    getActivity().finish();
                }

                break;
            }
        }
    }

    /**
     * State is recorded as soon as a report arrives, but all UI work is posted to the handler. The
     * runnable returns early when the fragment has no activity.
     */
    private final ProgressListener progressListener = new ProgressListener(){
        @Override
        protected void onStateChanged(final STProgressState.State state, final int taskResult, final String errorMessage, final String hintText, final String nextMethod) {
            loginState = state;
            logger.trace("LoginSt:{}, taskResult:{}, err:{}", loginState, taskResult, errorMessage);

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (getActivity() == null) {
                        return;
                    }

                    updateVerifyButton();

                    switch (loginState) {
                        case ST_STARTING: {
                            break;
                        }

                        // On success the progress dialog closes and a server-list refresh is
                        // attempted, with any error ignored. Then FIRSTRUN decides between
                        // first-run setup and the permission check.
                        case ST_STARTED: {
                            dismissDialog(PROGRESS_DIALOG_TAG);
                            try {
                                ServerListFilter.getInstance(getActivity().getApplicationContext()).refresh();
                            } catch (Exception e) {
                            }

                            // A missing preference takes the default true, so a fresh install goes
                            // to first-run setup.
                            if (preferences.getBoolean("FIRSTRUN", true)) {
                                showFirstOobe();
                            } else {
                                checkLoginPermission();
                            }
                            break;
                        }

                        case ST_STOPPING:
                            break;

                        // On failure, a non-empty error message from the agent is used as is; only
                        // an empty one lets taskResult choose the title and text.
                        case ST_STOPPED: {
                            dismissDialog(PROGRESS_DIALOG_TAG);

                            String message = errorMessage;
                            String title = getString(R.string.oobe_login_diag_err_title);

                            if (TextUtils.isEmpty(message)) {
                                // A code with no case leaves the message empty, so no dialog
                                // appears. Cases 6 and 18 also leave it empty: 6 shows the proxy
                                // dialog instead and 18 updates the on-screen hint.
                                switch (taskResult) {
                                    case 3: {
                                        message = getString(R.string.oobe_login_diag_err_text_ste);
                                        break;
                                    }

                                    case 4: {
                                        title = getString(R.string.oobe_login_diag_not_allow_title);
                                        message = getString(R.string.oobe_login_diag_not_allow_text);
                                        break;
                                    }
                                    case 6: {
                                        showProxyAuthorizationDialog();
                                        break;
                                    }


                                    // Codes 7, 8 and 9 share one description, and 7 and 9 also use
                                    // the timeout title while 8 keeps the generic error title.
                                    // Example: code 8 with a cached notification yields the
                                    // notification text, a line break, then the description.
                                    case 7:
                                    case 8:
                                    case 9: {
                                        String strCdn = null;
                                        // Only the first cached notification's text is used, and
                                        // only when the list is non-empty.
                                        if (NotificationCache.hasNotifications()) {
                                            List<BraravikNotificationJson> l = NotificationCache.getNotifications();
                                            if (l != null && l.size() > 0) {
                                                strCdn = l.get(0).getText();
                                            }
                                        }

                                        if (taskResult != 8) {
                                            title = getString(R.string.oobe_logintimeout_diag_title);
                                        }
                                        message = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);

                                        if (strCdn != null) {
                                            message = strCdn + "\n" + message;
                                        }
                                        break;
                                    }

                                    case 11: {
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        message = getString(R.string.ssl_certificate_expired);
                                        break;
                                    }
                                    case 12: {
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        message = getString(R.string.ssl_certificate_warning);
                                        break;
                                    }
                                    case 13: {
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        message = getString(R.string.ssl_certificate_not_yet_valid);
                                        break;
                                    }

                                    // The hint replaces the message view text in place, and no
                                    // dialog follows because the message stays empty.
                                    case 18: {
                                        if (!TextUtils.isEmpty(hintText)) {
                                            messageView.setText(hintText);
                                        }
                                        break;
                                    }
                                }
                            }

                            // An empty message means the case above handled the outcome itself or
                            // had nothing to show.
                            if (!TextUtils.isEmpty(message)) {
                                showFailedDialog(title, message);
                            }
                            break;
                        }
                    }
                }

            });
        }

    };

    /**
     * Reports that arrive while the fragment is stopped are not received, so loginState and the
     * button keep their last values until the next report after onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.loginAgent.addLoginObserver(this.progressListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.loginAgent.removeLoginObserver(this.progressListener);
    }

    /**
     * Sets the button from input validity alone. The validator calls it, whereas agent reports go
     * through updateVerifyButton, which also weighs loginState.
     */
    public void refreshVerifyButton() {
        if(inputValid) {
            this.verifyButton.setEnabled(true);
            this.verifyButton.setClickable(true);
        } else {
            this.verifyButton.setEnabled(false);
            this.verifyButton.setClickable(false);
        }
    }

    /**
     * For a URI launch, the VIEW action and the host intent's data are copied to the main-activity
     * intent, and the auto-login flag travels as IS_AUTO_SIGNIN. The host activity is finished
     * afterwards, so back does not return to this screen.
     */
    private void startMainActivity() {
        if (getActivity() != null) {
            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
            if(this.launchedByUri) {
                mainIntent.setAction(Intent.ACTION_VIEW);
                mainIntent.setData(getActivity().getIntent().getData());
            }

            Bundle args = new Bundle();
            args.putBoolean("IS_AUTO_SIGNIN", autoLogin);
            mainIntent.putExtras(args);
            startActivity(mainIntent);

            getActivity().finish();
        }
    }

    /**
     * When AppMode.isSte() is false, the main activity opens directly. When it is true, remote
     * control opens the main activity, view access alone opens nothing and shows no dialog, and
     * having neither shows the not-allowed failure dialog.
     */
    final void checkLoginPermission() {
        if (AppMode.isSte()) {
            // The device feature is the remote control a business seat gives, the MSP feature the view.
            FeatureManager f = FeatureViewModel.getInstance().getFeatureSet();

            if (f.hasRemoteControl() || f.canView()){
                if(f.hasRemoteControl()){
                    // show main activity
                    startMainActivity();
                }

            } else {
                // show error message for no mdevice and no msp
                try{
                    // The try guards getString, which throws when the fragment is no longer
                    // attached.
                    showFailedDialog(getString(R.string.oobe_login_diag_not_allow_title),
                            getString(R.string.oobe_login_diag_not_allow_text));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            startMainActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Failure dialog built from the "title" and "message" arguments. Its listeners live in fields
     * that must be set before show; an instance recreated by the system has none, which the null
     * checks tolerate.
     */
    public static class FailedDialogFragment extends DialogFragment {
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;

        public void setNegativeListener(DialogInterface.OnClickListener listener){
            negativeListener = listener;
        }

        public void setCancelListener(DialogInterface.OnCancelListener listener){
            cancelListener = listener;
        }

        @androidx.annotation.NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            String title    = getArguments().getString("title");
            String message  = getArguments().getString("message");

            // Being cancelable, the dialog can be dismissed with back, which reaches onCancel and
            // the cancel listener rather than the OK button's listener.
            AlertDialog dialog = new  AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.ok_button), negativeListener)
                    .create();

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if(cancelListener!=null){
                cancelListener.onCancel(dialog);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog's message view can be looked up by onStart. It may be absent, hence the
            // null check before links are added.
            TextView message = (TextView) getDialog().findViewById(android.R.id.message);
            if(message!=null) {
                Linkify.addLinks(message, Linkify.ALL);
                message.setAutoLinkMask(Linkify.ALL);
            }
        }
    }

    /**
     * Spinner dialog with a single cancel button. Cancelling reaches onCancel and the listener
     * that showProgressDialog sets.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        private DialogInterface.OnCancelListener cancelListener;

        public void setCancelListener(DialogInterface.OnCancelListener listener){
            cancelListener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            getArguments();

            ProgressDialog progressDialog = new ProgressDialog(this.getActivity());

            // Both the fragment and the dialog are non-cancelable, so back does nothing. The
            // button still cancels, because it calls dialog.cancel() directly, and that reaches
            // onCancel.
            this.setCancelable(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.oobe_login_diag_title));
            progressDialog.setButton(Dialog.BUTTON_POSITIVE,
                    getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            return progressDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if(cancelListener!=null){
                cancelListener.onCancel(dialog);
            }
        }
    }

}
