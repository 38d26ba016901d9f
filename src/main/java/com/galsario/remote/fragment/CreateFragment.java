/*
 * Shows an account-creation form with email, password and confirmation fields and passes a valid
 * submission to a shared ProgressController. Per-field validators, key handling and
 * updateFormState keep error hints, the create button and field enablement in step with the field
 * text and the last progress state reported. A create click first requires terms acceptance
 * through a dialog, then starts account creation and shows a non-cancelable progress dialog. A
 * listener registered between onStart and onStop receives state changes, posts UI work to a
 * Handler, and either shows a failure dialog or stores the email and moves to a success screen.
 * Nested DialogFragments render the progress, failure and terms dialogs, taking text from
 * arguments or a listener supplied by the caller.
 */
package com.galsario.remote.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.text.Html;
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

import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.remote.NotificationCache;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.progress.ProgressController;
import com.galsario.remote.progress.ProgressListener;
import com.galsario.remote.progress.STProgressState;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.RegexUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles clicks for the create button, the title line and the have-account link, and focus
 * changes for the password field.
 */
public class CreateFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener  {
    public static final String TAG = "CreateFragment";

    /**
     * Logs under the shared "ST-Main" name rather than a per-class logger.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private TextView titleView;

    private LinearLayout contentPanel;

    /**
     * Package-private so the anonymous validators and listeners below can read them directly.
     */
    EditText emailEdit;
    EditText passwordEdit;
    EditText passwordConfirmEdit;

    private TextView haveAccountView;
    Button createButton;

    /**
     * Snapshots of the field text taken at the moment of a create click; emailValue is later saved
     * to preferences when creation succeeds.
     */
    String emailValue;
    private String passwordValue;
    private String passwordConfirmValue;

    /**
     * Obtained in onViewCreated, so onStart must run after it for listener registration to work.
     */
    ProgressController accountManager;
    /**
     * Survives recreation via onSaveInstanceState and onCreate under the same bundle key, so the
     * terms dialog is not shown again after rotation.
     */
    boolean termsAccepted = false;
    SharedPreferences prefs = null;
    /**
     * Last state reported by the progress listener; updateFormState reads it to decide whether
     * inputs are locked while an operation is running.
     */
    STProgressState.State progressState = STProgressState.State.ST_UNKNOWN;

    /**
     * Set only by each validator's onValidityChanged callback, and read by isFormValid and the
     * focus-moving code.
     */
    boolean passwordValid = false;
    boolean passwordConfirmValid = false;
    boolean emailValid = false;

    /**
     * Created at field initialisation, so posted runnables run on the looper of the thread that
     * constructed this fragment.
     */
    Handler handler = new Handler();

    /**
     * Tag used to find the single progress dialog so it is neither shown twice nor left open after
     * a result.
     */
    private static final String DIALOG_PROGRESS_TAG = "DIALOG_PROGRESS_TAG";
    private static final String DIALOG_FAILED_TAG = "DIALOG_FAILED_TAG";
    private static final String DIALOG_SUCC_TAG = "DIALOG_SUCC_TAG";
    private static final String DIALOG_ACCEPT_TOS_TAG = "DIALOG_ACCEPT_TOS_TAG";

    public CreateFragment() {
        super();
    }

    /**
     * Restores the terms flag using the key written in onSaveInstanceState; the default of false
     * means a fresh fragment always asks for acceptance.
     */
    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.termsAccepted = savedInstanceState.getBoolean("mTermOfServiceAccepted", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Inflates a generic frame and inserts the create-form layout into its content panel,
        // filling it with MATCH_PARENT (-1) in both dimensions.
        View v = inflater.inflate(R.layout.account_frame,container,false);
        contentPanel = (LinearLayout) v.findViewById(R.id.pannel_content);

        View view = inflater.inflate(R.layout.account_content_create,null);
        contentPanel.addView(view,new ViewGroup.LayoutParams(-1,-1));

        return v;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences and the controller are fetched here, before bindViews, because the
        // validators and listeners set up there depend on both being ready.
        this.prefs = Common.getPreferences(getActivity());
        this.accountManager = ProgressController.getInstance(getActivity().getApplicationContext());
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Finds all views, wires click, key and focus listeners, attaches a validator to each field,
     * and finally focuses the first field still marked invalid.
     */
    private void bindViews(View view) {

        titleView = (TextView) view.findViewById(R.id.pannel_title);
        contentPanel = (LinearLayout) view.findViewById(R.id.pannel_content);
        haveAccountView = (TextView) view.findViewById(R.id.have_account);
        View titleIcon = view.findViewById(R.id.pannel_title_icon);
        titleIcon.setVisibility(View.VISIBLE);

        View titleLine = view.findViewById(R.id.oobe_title_line);
        // Tapping the title line opens the explanatory dialog through onClick.
        titleLine.setOnClickListener(this);

        titleView.setText(R.string.create_accout_title);

        emailEdit = (EditText) view.findViewById(R.id.email_text);
        passwordEdit = (EditText) view.findViewById(R.id.password_text);
        passwordConfirmEdit = (EditText) view.findViewById(R.id.password_confirm);

        createButton = (Button) view.findViewById(R.id.create_btn);

        // Resets the typeface on the password fields so they render in the default font.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordConfirmEdit.setTypeface(Typeface.DEFAULT);

        createButton.setOnClickListener(this);

        // Bind and setup input validators
        new InputValidator<Object>(emailEdit) {
            // Email is valid only when its trimmed text is non-empty and passes the strict email
            // check; each check also refreshes the form state so hints stay current.
            @Override
            protected boolean validate(Object text) {
                return validateEmail((String)text);
            }
            protected boolean validateEmail(String text) {
                updateFormState();
                return text.trim().length() > 0 && RegexUtils.isStrictEmail(text.trim());
            }
            @Override
            protected void onValidityChanged(boolean valid) {
                emailValid = valid;
                updateFormState();
            }
        };

        // Password validity requires at least 6 characters after trimming, so "abc12" fails and
        // "abc123" passes.
        new InputValidator<Object>(passwordEdit) {
            @Override
            protected boolean validate(Object text) {
                return validatePassword((String)text);
            }
            protected boolean validatePassword(String text) {
                updateFormState();
                // Trims before counting, while updateFormState counts raw length: "abcde " passes
                // the hint check at 6 characters but is invalid here at 5.
                return text.trim().length() >= 6;
            }
            @Override
            protected void onValidityChanged(boolean valid) {
                passwordValid = valid;
                updateFormState();
            }
        };

        // The confirmation field uses the same length rule as the password; matching the two
        // values is checked separately in isFormValid.
        new InputValidator<Object>(passwordConfirmEdit) {
            @Override
            protected boolean validate(Object text) {
                return validateConfirmPassword((String)text);
            }
            protected boolean validateConfirmPassword(String text) {
                updateFormState();
                return text.trim().length() >= 6;
            }
            @Override
            protected void onValidityChanged(boolean valid) {
                passwordConfirmValid = valid;
                updateFormState();
            }
        };

        // Handle the enter button key
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            // Shared by all three fields: Enter on key-up submits when the form is valid,
            // otherwise moves focus to the first invalid field in email, password, confirm order.
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (isFormValid()) {
                        // Respects the clickable flag set by updateFormState, so Enter cannot
                        // start a second request while one is in progress.
                        if (createButton.isClickable()) {
                            createButton.performClick();
                        }
                    } else {
                        // Focus at first invalid input field
                        if (!emailValid) {
                            emailEdit.requestFocus();
                        } else if (!passwordValid) {
                            passwordEdit.requestFocus();
                        } else if (!passwordConfirmValid) {
                            passwordConfirmEdit.requestFocus();
                        }
                    }
                } else if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    // Something updated by normal typing, update our state
                    updateFormState();
                }
                // Returning false lets the EditText still handle the key itself, so typing and
                // Enter behave normally.
                return false;
            }
        };

        emailEdit.setOnKeyListener(keyListener);
        passwordEdit.setOnKeyListener(keyListener);
        passwordConfirmEdit.setOnKeyListener(keyListener);

        // Only the first password field gets this listener, so focusing it clears its text while
        // the confirmation field keeps its content.
        passwordEdit.setOnFocusChangeListener(this);

        // Wraps the existing label text in an underline tag so it reads as a link.
        haveAccountView.setText(Html.fromHtml("<u>" + haveAccountView.getText() + "</u>"));
        haveAccountView.setOnClickListener(this);

        // Move focus to first invalid edit text
        focusFirstInvalidField();
    }

    /**
     * Combines the three validator flags with an exact, untrimmed equality check between the
     * password and its confirmation.
     */
    final boolean isFormValid() {

        String password = passwordEdit.getText().toString();
        String confirmPassword = passwordConfirmEdit.getText().toString();

        return (emailValid && passwordValid && passwordConfirmValid && password.equals(confirmPassword));
    }

    /**
     * Recomputes error hints from the current text, then sets button and field enablement from
     * form validity and the last progress state.
     */
    final void updateFormState() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = passwordConfirmEdit.getText().toString();


        // Empty text never shows an error, so a blank form starts without red hints; "a@" would
        // show the email hint.
        if (!RegexUtils.isStrictEmail(email) && email.length() > 0) {
            showError(emailEdit, getString(R.string.create_hint_email_addr));
        } else {
            clearError(emailEdit);
        }
        // Flags 1 to 5 characters as too short; 0 characters shows nothing.
        if (password.length() > 0 && password.length() < 6) {
            showError(passwordEdit, getString(R.string.create_hint_tooshort));
        } else {
            clearError(passwordEdit);
        }
        // Mismatch is reported only once both fields contain text.
        if (password.length() > 0 && confirmPassword.length() > 0 && !password.equals(confirmPassword)) {
            showError(passwordConfirmEdit, getString(R.string.create_hint_mismatch));
        } else {
            clearError(passwordConfirmEdit);
        }

        if (isFormValid()) {
            // While an operation is starting, running or stopping, the button and all fields are
            // locked; once stopped or before any state arrives, they are re-enabled.
            switch (progressState) {
                case ST_UNKNOWN:
                case ST_STOPPED:
                    createButton.setEnabled(true);
                    createButton.setClickable(true);

                    emailEdit.setEnabled(true);
                    passwordEdit.setEnabled(true);
                    passwordConfirmEdit.setEnabled(true);

                    break;
                case ST_STARTED:
                case ST_STARTING:
                case ST_STOPPING:
                    createButton.setEnabled(false);
                    createButton.setClickable(false);

                    emailEdit.setEnabled(false);
                    passwordEdit.setEnabled(false);
                    passwordConfirmEdit.setEnabled(false);
            }
        } else {
            // An invalid form disables only the button, leaving the fields editable so the user
            // can correct them.
            createButton.setEnabled(false);
            createButton.setClickable(false);
        }
    }

    /**
     * Applies the same email, password, confirm priority as the Enter handler; if all three are
     * valid, focus is left unchanged.
     */
    public void focusFirstInvalidField() {
        if (!emailValid) {
            emailEdit.requestFocus();
        } else if (!passwordValid) {
            passwordEdit.requestFocus();
        } else if (!passwordConfirmValid) {
            passwordConfirmEdit.requestFocus();
        }
    }

    /**
     * Every click first hides the soft keyboard, then dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        // Dialogs and the input service both need the activity, so clicks after detachment are
        // logged and ignored.
        if (null == getActivity()) {
            logger.warn("Activity had detached");
            return;
        }

        // Always hide soft keyboard before process button click op.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.have_account:
                goBack();
                break;
            case R.id.oobe_title_line:
                showWhatIsDialog();
                break;
            case R.id.create_btn:
                logger.trace("CREATE");
                // Without accepted terms the TOS dialog is shown instead; its accept callback sets
                // the flag and clicks again, which re-enters this branch.
                if (!termsAccepted) {
                    showTosDialog();
                    break;
                }
                this.emailValue = emailEdit.getText().toString();
                this.passwordValue = passwordEdit.getText().toString();
                this.passwordConfirmValue = passwordConfirmEdit.getText().toString();
                // Only an exact match starts creation; the progress dialog is shown and
                // updateFormState re-evaluates enablement against the current progress state.
                if (this.passwordValue.compareTo(this.passwordConfirmValue) == 0) {
                    accountManager.createAccount(emailValue, passwordValue);
                    showProgressDialog(null);
                    updateFormState();
                }
                break;
        }
    }

    /**
     * Whenever the first password field gains focus its text is cleared, so the user re-enters it
     * from scratch.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.password_text:
                if (hasFocus) {
                    EditText edit = (EditText) v;
                    edit.setText("");
                }
                break;
        }
    }

    /**
     * Looks up the existing dialog by tag first, so repeated calls while one is showing create no
     * duplicate.
     */
    private void showProgressDialog(Bundle args) {
        if (getActivity() == null) return;

        FragmentManager fm = getActivity().getFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(DIALOG_PROGRESS_TAG);
        if (dialog == null) {
            CreateFragment.ProgressDialogFragment fragment = new CreateFragment.ProgressDialogFragment();
            fragment.setArguments(args);
            fragment.show(fm, DIALOG_PROGRESS_TAG);
        }
    }

    /**
     * Replaces the whole activity content with the success fragment and adds the change to the
     * back stack so Back returns from it.
     */
    final void showSuccessFragment() {
        if (getActivity() == null) return;

        FragmentTransaction frt = getActivity().getFragmentManager().beginTransaction();
        frt.replace(android.R.id.content, (Fragment)new CreateSuccFragment(), "CreateSuccFragment");
        frt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        frt.addToBackStack(null);
        frt.commit();
    }

    /**
     * Title and message travel in arguments so the dialog fragment can rebuild its content from
     * them if it is recreated.
     */
    private void showFailedDialog(String title, String message) {
        if (getActivity() == null) return;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        DialogFragment fragment = new CreateFragment.FailedDialogFragment();
        fragment.setArguments(args);
        fragment.show(getActivity().getFragmentManager(), "DIALOG_FAILED_TAG");
    }

    private void showWhatIsDialog() {
        if (getActivity() == null) return;
        DialogFragment fragment = new WhatIsDialogFragment();
        fragment.show(getActivity().getFragmentManager(), "DIALOG_WHAT_IS_TAG");
    }

    /**
     * Choosing the dialog's button re-clicks create, retrying with the same inputs; the terms flag
     * is already set, so the request goes out directly.
     */
    final void showProxyAlertDialog() {
        if (getActivity() == null) return;

        ProxyAuthorizationDialogFragment fragment = new ProxyAuthorizationDialogFragment();
        fragment.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createButton.performClick();
            }
        });
        fragment.show(getActivity().getFragmentManager(), "DIALOG_PROXY_ALERT_TAG");
    }

    /**
     * Acceptance is only kept in this fragment's state; declining just closes the dialog and
     * leaves the flag false.
     */
    private void showTosDialog() {
        if (getActivity() == null) return;

        CreateFragment.TOSDialogFragment tosDialog = new CreateFragment.TOSDialogFragment();
        tosDialog.setAcceptListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                termsAccepted = true;
                createButton.performClick();
            }
        });
        tosDialog.show(getActivity().getFragmentManager(), "DIALOG_ACCEPT_TOS_TAG");
    }

    /**
     * Dismisses the tagged dialog if present; any exception, including a null activity, is printed
     * and swallowed so result handling continues.
     */
    private void dismissDialogByTag(String tag) {
        try {
            FragmentManager fm = this.getActivity().getFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void goBack() {
        if (getActivity() == null) return;
        getActivity().getFragmentManager().popBackStack();
    }

    private void clearError(EditText edit) {
        edit.setError(null);
    }

    /**
     * Colours the whole message red via a span before setting it as the field's error; exceptions
     * are ignored, leaving the field without a hint.
     */
    private void showError(EditText edit, String message) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            ssb.setSpan(redSpan, 0, message.length(), 0);
            edit.setError(ssb);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the terms flag under the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("mTermOfServiceAccepted", this.termsAccepted);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Records the new state immediately, then posts UI work, which bails out if the fragment no
     * longer has an activity.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        protected void onStateChanged(STProgressState.State newState, int code, String error) {
            final String sterr = error;
            final STProgressState.State state = newState;
            final int errorCode = code;
            progressState = newState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    updateFormState();

                    String message = sterr;
                    try {
                        // When there is no network connection, the controller's message is
                        // replaced with a connectivity message, so the numbered cases below are
                        // skipped.
                        boolean isNetworkConnected = NetworkHelper.isNetworkConnected(getActivity().getApplicationContext());
                        if (!isNetworkConnected) {
                            message = getString(R.string.oobe_login_diag_err_text);
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                    // Default title for failures; some numbered codes below replace it.
                    String title = getString(R.string.oobe_create_diag_err_title);
                    switch (state) {
                        case ST_STOPPED:
                            // Any stop closes the progress dialog before a possible failure
                            // dialog.
                            dismissDialogByTag(DIALOG_PROGRESS_TAG);
                            // Codes are only examined when no message text arrived; a code without
                            // a case here and no message produces no dialog at all.
                            if(TextUtils.isEmpty(message)) {
                                switch(errorCode) {
                                    // Code 6 opens the proxy dialog and leaves the message empty,
                                    // so no failure dialog follows.
                                    case 6:
                                        showProxyAlertDialog();
                                        break;
                                    case 7:
                                    case 8:
                                    case 9:
                                        // For codes 7 to 9, the first cached notification text, if
                                        // any, is put on its own line above the standard
                                        // description.
                                        String notification = null;
                                        if (NotificationCache.hasNotifications()) {
                                            List<BraravikNotificationJson> notificationList = NotificationCache.getNotifications();
                                            if (null != notificationList) {
                                                if (notificationList.size() > 0) {
                                                    BraravikNotificationJson aNotification = notificationList.get(0);
                                                    notification = aNotification.getText();
                                                }
                                            }
                                        }

                                        // Codes 7 and 9 get the timeout title; code 8 keeps the
                                        // generic create-failure title from above.
                                        title = errorCode != 8 ? getString(R.string.oobe_logintimeout_diag_title) : title;
                                        message = getString(R.string.oobe_reset_create_timeout_diag_err_desc);
                                        if (notification != null) {
                                            message = notification + "\n"+ message;
                                        }
                                        break;
                                    // Codes 11, 12 and 13 share the certificate warning title and
                                    // differ only in the message.
                                    case 11:
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        message = getString(R.string.ssl_certificate_expired);
                                        break;
                                    case 12:
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        message = getString(R.string.ssl_certificate_warning);
                                        break;
                                    case 13:
                                        title = getString(R.string.ssl_certificate_warning_title);
                                        message = getString(R.string.ssl_certificate_not_yet_valid);
                                        break;
                                }
                            }

                            // A failure dialog is shown only when some message ended up set,
                            // either from the controller, the network check or a case above.
                            if (!TextUtils.isEmpty(message)) {
                                showFailedDialog(title, message);
                            }

                            break;
                        // On success the email is saved, the stored password is cleared, the
                        // controller is released, and this form is popped before the success
                        // screen is pushed.
                        case ST_STARTED:
                            dismissDialogByTag(DIALOG_PROGRESS_TAG);
                            com.galsario.remote.utils.Common.setEmail(prefs, emailValue);
                            com.galsario.remote.utils.Common.setPassword(prefs, "");
                            accountManager.release();
                            goBack();
                            showSuccessFragment();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Listener registration is tied to visibility, so results that arrive while stopped are not
     * delivered to this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.accountManager.registerListener(this.progressListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.accountManager.unregisterListener(this.progressListener);
    }

    /**
     * A non-cancelable spinner with a fixed message; it is closed only through dismissDialogByTag.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        public ProgressDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = this.getArguments();
            final ProgressDialog dialog = new ProgressDialog(this.getActivity());
            // Back cannot close the dialog, so the user waits for a started or stopped state.
            dialog.setCancelable(false);
            dialog.setMessage(this.getString(R.string.oobe_create_diag_title));
            return dialog;
        }
    }

    /**
     * Reads the title and message from arguments set by showFailedDialog; the OK button simply
     * dismisses.
     */
    public static class FailedDialogFragment extends DialogFragment {
        public FailedDialogFragment() {
            super();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = this.getArguments();
            String title = args.getString("title");
            String message = args.getString("message");
            final AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(this.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            return dialog;

        }
    }

    /**
     * Terms dialog whose accept button forwards to the listener supplied by showTosDialog, then
     * dismisses itself.
     */
    public static class TOSDialogFragment extends DialogFragment {
        /**
         * Held only in memory and not saved in arguments, so a dialog rebuilt after recreation has
         * no listener, and accepting then just closes it.
         */
        android.content.DialogInterface.OnClickListener acceptListener;

        public TOSDialogFragment() {
            super();
        }

        public void setAcceptListener(DialogInterface.OnClickListener listener) {
            this.acceptListener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Non-cancelable, so the user must choose either Accept or Decline; the message
            // appends the terms link text on a new line.
            final AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
                    .setTitle(this.getString(R.string.settings_header_tos))
                    .setMessage(this.getString(R.string.oobe_create_diag_accept_tos) + "\n" + this.getString(R.string.terms_of_service_link))
                    .setCancelable(false)
                    .setPositiveButton(this.getString(R.string.accept_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Null-checked because the listener may be missing after the fragment
                            // is recreated.
                            if (TOSDialogFragment.this.acceptListener != null) {
                                TOSDialogFragment.this.acceptListener.onClick(dialogInterface, i);
                            }
                            TOSDialogFragment.this.dismiss();
                        }
                    })
                    .setNegativeButton(this.getString(R.string.Decline_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            return dialog;
        }
    }
}
