/*
 * Shows the password-reset screen: an email field and a send button inside the account frame
 * layout. Whether the email is valid and the last state reported by ProgressController decide,
 * through updateButtons, whether the field and button are enabled. Pressing send checks
 * connectivity, asks the controller to reset the password for the email and shows a progress
 * dialog. A listener registered between onStart and onStop gets state changes and posts its work
 * to the handler. On ST_STARTED it leaves the screen; on ST_STOPPED it maps the error to a failed
 * dialog or the proxy dialog, whose OK sends again.
 */
package com.galsario.remote.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.ProgressController;
import com.galsario.remote.progress.ProgressListener;
import com.galsario.remote.progress.STProgressState;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.RegexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * forget password layout
 *
 */
public class ResetFragment extends Fragment implements View.OnClickListener {
    private final Logger LOG = LoggerFactory.getLogger("ST-Streamer");

    public final static String TAG = "ResetFragment";

    private LinearLayout contentPanel;
    private TextView titleView;
    private EditText emailEdit;
    Button sendButton;
    /**
     * Set only by the validator's onValidityChanged; updateButtons, focusEmail and the Enter-key
     * handler all read it.
     */
    boolean emailValid;
    ProgressController progressController;

    private static final String PROGRESS_TAG = "DIALOG_PROGRESS_TAG";
    private static final String FAILED_TAG = "DIALOG_FAILED_TAG";

    public ResetFragment() {
    }

    /**
     * A Handler made with no arguments is bound to the looper of the thread that builds the
     * fragment, so posted work runs there and can touch views.
     */
    Handler handler = new Handler();
    /**
     * Last state reported by the controller, written before the UI work is posted so updateButtons
     * sees the new value when it runs.
     */
    STProgressState.State state = STProgressState.State.ST_UNKNOWN;

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        protected void onStateChanged(final STProgressState.State currentState, final int errorCode, final String errorString) {
            state = currentState;
            handler.post(new Runnable() {
                public void run() {
                    // The post may run after the fragment has detached; getString and the dialogs
                    // need an attached activity, so the work is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    updateButtons();
                    String userErrorString = errorString;
                    try {
                        // With no network the generic offline text replaces any server error;
                        // failures of the check itself are ignored and the original errorString is
                        // kept.
                        if (!NetworkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                            userErrorString = getString(R.string.oobe_login_diag_err_text);
                        }
                    } catch (Exception e) {

                    }

                    String failed_tag = getString(R.string.oobe_reset_dialog_fail);
                    switch (currentState) {
                        case ST_UNKNOWN:
                            break;
                        case ST_STARTING:
                            break;
                        case ST_STARTED:
                            // ST_STARTED counts as success: the progress dialog closes, the
                            // controller is released and this screen is popped off the back stack.
                            dismissDialog(PROGRESS_TAG);
                            progressController.release();
                            navigateBack();
                            break;
                        case ST_STOPPED:
                            dismissDialog(PROGRESS_TAG);

                            String title = failed_tag;
                            // The error code is mapped only when no message came through; a
                            // non-empty errorString is shown under the generic failed title.
                            if (TextUtils.isEmpty(userErrorString)) {
                                String msg = null;
                                switch (errorCode) {

                                    case 6:
                                        // Code 6 leaves msg null, so userErrorString becomes empty
                                        // and only the proxy dialog appears, with no failed
                                        // dialog; codes not listed here show nothing either.
                                        showProxyDialog();
                                        break;
                                    case 7:
                                    case 8:
                                    case 9:// for login and reg timeout
                                        String serverMsg = null;
                                        if (NotificationCache.hasNotifications()) {
                                            List<BraravikNotificationJson> notifications = NotificationCache.getNotifications();
                                            if (notifications != null && notifications.size() > 0) {
                                                serverMsg = notifications.get(0).getText();
                                            }
                                        }
                                        // Codes 7 and 9 get the timeout title while 8 keeps the
                                        // generic failed title; all three share the timeout text,
                                        // with the first cached server notification put above it.
                                        if (errorCode != 8) {
                                            title = getString(R.string.oobe_logintimeout_diag_title);
                                        }

                                        msg = getString(R.string.oobe_reset_create_timeout_diag_err_desc);
                                        if (serverMsg != null) {
                                            msg = serverMsg + "\n" + msg;
                                        }
                                        break;
                                    case 3:
                                        title = getString(R.string.oobe_reset_dialog_wrong_account);
                                        msg = getString(R.string.oobe_reset_dialog_wrong_account_desc);
                                        break;
                                    case 11:
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        msg = getString(R.string.ssl_certificate_expired);
                                        break;
                                    case 13:
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        msg = getString(R.string.ssl_certificate_not_yet_valid);
                                        break;
                                    case 12:
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        msg = getString(R.string.ssl_certificate_warning);
                                        break;

                                }

                                userErrorString = msg;
                            }
                            if (!TextUtils.isEmpty(userErrorString)) {
                                showFailedDialog(title, userErrorString);
                            }
                            break;
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.account_frame, container, false);
        contentPanel = (LinearLayout) root.findViewById(R.id.pannel_content);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.account_content_reset_pwd, null);
        // The reset form is added into the frame's pannel_content panel, so the shared frame
        // supplies the title bar that initViews fills.
        contentPanel.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller must be fetched here, because onStart runs after onViewCreated and
        // registers the listener on it.
        progressController = ProgressController.getInstance(getActivity().getApplicationContext());
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.pannel_title);
        contentPanel = (LinearLayout) view.findViewById(R.id.pannel_content);
        titleView.setText(R.string.reset_pwd_title);
        emailEdit = (EditText) view.findViewById(R.id.email_text);
        sendButton = (Button) view.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);


        // The validator is not kept in a field; its onValidityChanged override is the only place
        // emailValid changes.
        new InputValidator<String>(emailEdit) {
            @Override
            protected boolean validate(String value) {
                return isValidText(value);
            }

            protected boolean isValidText(String text) {
                // This runs before onValidityChanged updates emailValid, so the button reflects
                // the earlier validity until the validity callback fires.
                updateButtons();
                text = text.trim();
                return text.length() > 0 && RegexUtils.isStrictEmail(text);
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                emailValid = valid;
                updateButtons();
            }

            ;
        };
        emailEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key up sends only when the email is valid and the button is clickable,
                // so it cannot start a second request while one is in progress; returning false
                // lets the key event continue.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (emailValid && sendButton.isClickable()) {
                        sendButton.performClick();
                    }
                }

                return false;
            }
        });
        focusEmail();

    }

    /**
     * Disables buttons depending on whether the user's input is valid or invalid
     */
    final void updateButtons() {

        String email = emailEdit.getText().toString().trim();
        // The inline error appears only for non-empty text that is not a strict email, so an empty
        // field shows no error.
        if (!RegexUtils.isStrictEmail(email) && email.length() > 0) {
            showError(emailEdit, getString(R.string.create_hint_email_addr));
        } else {
            clearError(emailEdit);
        }

        // An invalid email disables the button whatever the state; the edit field's enabled state
        // is not touched in this branch.
        if (!emailValid) {
            sendButton.setEnabled(false);
            sendButton.setClickable(false);
        } else {
            // While a request is starting, stopping or done, both the field and the button are
            // locked; an unknown or stopped state unlocks them.
            switch (state) {
                case ST_UNKNOWN:
                case ST_STOPPED:
                    emailEdit.setEnabled(true);
                    sendButton.setEnabled(true);
                    sendButton.setClickable(true);
                    break;
                case ST_STARTING:
                case ST_STOPPING:
                case ST_STARTED:
                    emailEdit.setEnabled(false);
                    sendButton.setEnabled(false);
                    sendButton.setClickable(false);
                    break;
            }
        }
    }

    public void focusEmail() {
        if (!emailValid) {
            emailEdit.requestFocus();
        }
    }


    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            LOG.warn("Activity had detached");
            return;
        }
        // The soft keyboard is hidden before any dialog appears, using the window token of the
        // clicked view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.send_btn:
                LOG.trace("RESET");
                // The offline case fails at once with a dialog and sends no request.
                if (!NetworkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    showFailedDialog(getString(R.string.oobe_reset_dialog_fail), getString(R.string.oobe_login_diag_err_text));
                } else {
                    // Surrounding spaces are removed and the address is lowercased before it is
                    // sent, so case differences in typing do not change the request.
                    String email = emailEdit.getText().toString().trim().toLowerCase();
                    progressController.resetPassword(email);
                    showProgressDialog(null);
                }
                break;

            default:
                break;
        }
    }

    private void showProgressDialog(Bundle arguments) {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getActivity().getFragmentManager();
        // The tag lookup keeps a second progress dialog from stacking if send fires again while
        // one is showing.
        DialogFragment prev = (DialogFragment) fm.findFragmentByTag(PROGRESS_TAG);
        if (prev == null) {
            DialogFragment newFragment = new ProgressDialogFragment();
            newFragment.setArguments(arguments);
            newFragment.show(fm, PROGRESS_TAG);
        }
    }

    private void showFailedDialog(String title, String msg) {
        if (getActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        DialogFragment newFragment = new FailedDialogFragment();
        newFragment.setArguments(args);
        newFragment.show(getActivity().getFragmentManager(), FAILED_TAG);
    }

    final void showProxyDialog() {
        if (getActivity() == null) {
            return;
        }
        DialogFragment dialog = new ProxyAuthorizationDialogFragment();
        ((ProxyAuthorizationDialogFragment) dialog)
                .setClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A positive click in the proxy dialog presses send again, which repeats
                        // the network check and the request after the new credentials are stored.
                        sendButton.performClick();
                    }

                });
        dialog.show(getActivity().getFragmentManager(), ProxyAuthorizationDialogFragment.PROXY_ALERT_TAG);
    }

    private void dismissDialog(String tag) {
        try {
            // Any exception, including a null activity, is caught and printed, so dismissing never
            // interrupts the state handling.
            DialogFragment prev = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                prev.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void navigateBack() {
        if (getActivity() != null) {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    private void clearError(EditText editView) {
        editView.setError(null);
    }

    private void showError(EditText editView, String errorString) {
        try {
            SpannableStringBuilder span = new SpannableStringBuilder(errorString);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // The red colour span covers the whole error string, from index 0 to its length.
            span.setSpan(colorSpan, 0, errorString.length(), 0);
            editView.setError(span);
        } catch (Exception e) {
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so state changes arrive only while
        // the fragment is started.
        progressController.registerListener(progressListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        progressController.unregisterListener(progressListener);
    }

    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            // Both the dialog and the fragment are set non-cancelable, so back presses cannot
            // close it; only dismissDialog with PROGRESS_TAG removes it.
            setCancelable(false);
            progressDialog.setMessage(getString(R.string.reset_pwd_diag_title));
            return progressDialog;
        }

    }


    public static class FailedDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // Relies on the "title" and "message" argument keys that showFailedDialog always sets;
            // without arguments getArguments returns null and this line would throw.
            String title = arguments.getString("title");
            String message = arguments.getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            return builder.create();
        }

    }

}
