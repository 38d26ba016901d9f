/*
 * Turns session events into Android dialogs, toasts and snackbars on the host that
 * view.getFragmentManager() returns. That host serves as the Context, the owner of the support
 * FragmentManager and the ViewModelStoreOwner. Each dialog is looked up by a fixed tag before it
 * is built, so a second request while one is showing either does nothing or, for the failure
 * dialog, updates its text. Every dialog's result goes to the one fragmentCallbacks listener,
 * registered under that dialog's tag and scoped to lifecycleOwner, and clearDialogs registers
 * these again after recreation. A lazily fetched ProgressViewModel holds the paused or progressing
 * state that subclasses also set.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.DialogViewModelFactory;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputADPasswordDialogFragment;
import com.galsario.remote.dialog.InputOscDialogFragment;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.dialog.SessionProxyAuthDialogFragment;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;
import com.galsario.remote.utils.BitSetUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends NoOpDialogDelegate, so the progress, snackbar-dismissed, session-closed and dismiss-all
 * methods it does not override keep empty bodies unless a subclass fills them.
 */
public class BaseDialogDelegate extends NoOpDialogDelegate {

    /**
     * A single listener receives the results of every dialog here; it is handed the key it was
     * registered under, which in this class is always the dialog's tag, so it can tell dialogs
     * apart.
     */
    protected final FragmentResultListener fragmentCallbacks;

    /**
     * Scopes each listener: the FragmentManager delivers results only while this owner is at least
     * STARTED and drops the registration once it is destroyed.
     */
    protected final LifecycleOwner lifecycleOwner;

    /**
     * Never null itself, but its getFragmentManager() may return null, which most public methods
     * check first and treat as nothing to show.
     */
    @NonNull
    protected final FragmentHost view;

    public static final boolean ENABLED = true;

    public static final boolean DISABLED = false;
    /**
     * Tag of the shared failure dialog; showFailedDialog reuses the instance found under it
     * instead of stacking another.
     */
    public static final String FAILED_DIALOG_TAG = "DIALOG_FAILED_TAG";

    /**
     * A separate tag from FAILED_DIALOG_TAG, so a logout failure can be on screen at the same time
     * as an ordinary failure dialog.
     */
    public static final String FAILED_LOGOUT_DIALOG_TAG = "FailedDialogWithLogoutTag";

    /**
     * The listener for this dialog is registered under this tag, while the caller's requestKey
     * goes into the dialog's builder.
     */
    public static final String ALL_SESSION_DIALOG_TAG = "ALL_SESSION_TAG";

    /**
     * Instance field that subclasses log through as well; the trace calls log an empty message and
     * only mark entry into a method.
     */
    public final Logger logger = LoggerFactory.getLogger("ST-View");

    public BaseDialogDelegate(@NonNull FragmentHost view,
                              LifecycleOwner lifecycleOwner,
                              FragmentResultListener fragmentResultListener) {
        this.view = view;
        this.fragmentCallbacks = fragmentResultListener;
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Shows a non-cancelable two-button failure dialog, and does nothing if one already exists
     * under ALL_SESSION_DIALOG_TAG. It does not check for a null host itself; showAllSessionError
     * does that before calling it.
     */
    private void showAllSessionFailedDialog(String message, String requestKey) {
        String title = view.getFragmentManager().getResources().getString(resources.R.string.all_session_title);
        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        FailedDialog dialog = (FailedDialog) fm.findFragmentByTag(ALL_SESSION_DIALOG_TAG);
        if (dialog == null) {
            DialogFragment dialogFragment = new FailedDialog.FailedBuilder()
                    .setRequestKey(requestKey)
                    .setTitle(title)
                    .setMessage(message)
                    .setLinkify(true)
                    .setCancelable(false)
                    .setPositiveButton(view.getFragmentManager().getResources().getString(resources.R.string.all_session_positive), null)
                    .setNegativeButton(view.getFragmentManager().getResources().getString(resources.R.string.all_session_negative), null)
                    .setTag(ALL_SESSION_DIALOG_TAG)
                    .build(FailedDialog.class);
            // Registering again for the same key replaces the earlier listener, so repeated calls
            // never stack several receivers for one tag.
            fm.setFragmentResultListener(ALL_SESSION_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
            // show() commits a transaction, which throws IllegalStateException once the host's
            // state is saved; that failure and any other is logged and the dialog is simply not
            // shown.
            try {
                dialogFragment.show(fm, ALL_SESSION_DIALOG_TAG);
                // show() only queues the transaction; running it now makes the dialog findable by
                // tag at once, so an immediate second call sees it and adds no duplicate.
                fm.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showFailedDialogWithLogout exception:\n", e);
            }
        }
    }

    /**
     * Shows the logout failure dialog with no buttons set here, and, unlike showFailedDialog,
     * leaves an existing one untouched rather than updating its text.
     */
    private void showFailedDialogWithLogout(String title, String message) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        {
            FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(FAILED_LOGOUT_DIALOG_TAG);
            if (dialog == null) {
                dialog = new FailedDialog.FailedBuilder()
                        .setTitle(title)
                        .setMessage(message)
                        .setLinkify(true)
                        .setCancelable(false)
                        .setTag(FAILED_LOGOUT_DIALOG_TAG)
                        .build(FailedDialog.class);
                fm.setFragmentResultListener(FAILED_LOGOUT_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
                try {
                    dialog.show(fm, FAILED_LOGOUT_DIALOG_TAG);
                    fm.executePendingTransactions();
                } catch (Exception e) {
                    logger.error("showFailedDialogWithLogout exception:\n", e);
                }
            }
        }
    }

    /**
     * The tag parameter is used as the literal title. Example: showError passes tag null,
     * titleResId error_title, message "x" and messageResId 0, which gives the error_title text as
     * title and "x" as message. A non-empty tag always wins over titleResId.
     */
    @Override
    public void showFailedDialog(long tId, @NonNull ServerBean serverBean, String tag, @StringRes int titleResId, String message, @StringRes int messageResId) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        {
            // A resource is used only when the literal text is empty and the id is non-zero;
            // otherwise the literal is shown as it is, even when null or empty.
            String titleText = TextUtils.isEmpty(tag) && titleResId != 0 ? view.getFragmentManager().getString(titleResId) : tag;
            String messageText = TextUtils.isEmpty(message) && messageResId != 0 ? view.getFragmentManager().getString(messageResId) : message;
            FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
            FailedDialog dFail = (FailedDialog) fm.findFragmentByTag(FAILED_DIALOG_TAG);
            // Updating in place keeps a single failure dialog on screen; the listener registered
            // when it was created stays in effect, so none is set here.
            if (dFail != null) {
                dFail.updateTitle(titleText);
                dFail.updateMessage(messageText);
            } else {
                DialogFragment dialog = new FailedDialog.FailedBuilder()
                        .setTitle(titleText)
                        .setMessage(messageText)
                        .setLinkify(true)
                        .setCancelable(false)
                        .setTag(FAILED_DIALOG_TAG)
                        .build(FailedDialog.class);
                fm.setFragmentResultListener(FAILED_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
                try {
                    dialog.show(fm, FAILED_DIALOG_TAG);
                    fm.executePendingTransactions();
                } catch (Exception e) {
                    logger.error("showFailedDialog exception:\n", e);
                }
            }
        }
    }

    /**
     * No host null check: any exception from the lookup, the cast or dismiss() is caught and
     * logged, so a missing host or a non-DialogFragment under the tag only produces a log line.
     */
    @Override
    public void dismissDialog(String tag) {
        try {
            FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            logger.error("dismissDialog exception:\n", e);
        }
    }

    /**
     * Does nothing on a first start, when the bundle is null. After recreation the FragmentManager
     * restores the dialogs, but listeners tied to the old lifecycle owner are gone. Each of the
     * six tags that still has a fragment therefore gets fragmentCallbacks again, and tags with no
     * fragment are skipped.
     */
    @Override
    public void clearDialogs(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }
        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        if (fm.findFragmentByTag("SessionProxyAuthorizationDialogFragment") != null) {
            fm.setFragmentResultListener("SessionProxyAuthorizationDialogFragment", lifecycleOwner, fragmentCallbacks);
        }
        if (fm.findFragmentByTag(FAILED_LOGOUT_DIALOG_TAG) != null) {
            fm.setFragmentResultListener(FAILED_LOGOUT_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
        }
        if (fm.findFragmentByTag(FAILED_DIALOG_TAG) != null) {
            fm.setFragmentResultListener(FAILED_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
        }
        if (fm.findFragmentByTag("InputOscDialog") != null) {
            fm.setFragmentResultListener("InputOscDialog", lifecycleOwner, fragmentCallbacks);
        }
        if (fm.findFragmentByTag(ALL_SESSION_DIALOG_TAG) != null) {
            fm.setFragmentResultListener(ALL_SESSION_DIALOG_TAG, lifecycleOwner, fragmentCallbacks);
        }
        if (fm.findFragmentByTag("InputADPasswordDialog") != null) {
            fm.setFragmentResultListener("InputADPasswordDialog", lifecycleOwner, fragmentCallbacks);
        }
    }

    /**
     * Shows the input dialog only when none exists under its tag. Afterwards it moves the shared
     * ProgressViewModel to PAUSED, whereas ConnectionDialogDelegate sets PROGRESSING when its
     * progress dialog appears.
     */
    @Override
    public void showOscDialog(long tId, @NonNull ServerBean serverBean, int type, int keyboardOption, boolean seven, boolean allowSave) {
        if (view.getFragmentManager() == null) {
            return;
        }

        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("InputOscDialog");
        if (dialog == null) {
            // isSeven comes only from type == 7 and shows the key row. The dialog takes its
            // cancelable flag from showPassword; seven (no saving) hides the save toggle.
            boolean isSeven = (type == 7);
            // Reads bit index 20 of the server's hex bit string, with false as the default. The
            // vault option is enabled only when allowSave is true and this bit is set; for
            // example, allowSave true with bit 20 clear gives setVaultEnabled(false).
            boolean securedAuthKeyLoginEnabled = BitSetHelper.getOrDefault(BitSetUtils.parseHexToBitSet(serverBean.getBits()), 20, false);
            // The seven argument drives setHideHost and type 7 drives setKeyAuth, while
            // setShowPassword is always true here.
            dialog = InputOscDialogFragment.newInstance(new InputOscDialogFragment.Args.Builder()
                    .setHideHost(seven)
                    .setShowPassword(true)
                    .setServerId(tId)
                    .setMode(type)
                    .setServer(serverBean)
                    .setPortType(keyboardOption)
                    .setKeyAuth(isSeven)
                    .setVaultEnabled(allowSave && securedAuthKeyLoginEnabled)
                    .build());

            fm.setFragmentResultListener("InputOscDialog", lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fm, "InputOscDialog");
                fm.executePendingTransactions();
                // Runs only after show succeeded; the view model is null when the host has gone,
                // and then the state is left as it was.
                ProgressViewModel viewModel = getDialogViewModel();
                if (viewModel != null) {
                    viewModel.setState(ProgressViewModel.ProgressState.PAUSED);
                }
            } catch (Exception e) {
                logger.error("showOscDialog exception:\n", e);
            }
        }
    }

    /**
     * Text comes from the same rule as in showFailedDialog. Example: tag "" with a valid id shows
     * the resource text, and tag "Saved" ignores the id. If getString throws, the toast falls back
     * to tag, which on that path is null or empty.
     */
    @Override
    public void showToast(String tag, @StringRes int messageResId) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        String message;
        if (TextUtils.isEmpty(tag) && messageResId != 0) {
            try {
                message = view.getFragmentManager().getString(messageResId);
            } catch (Exception ne) {
                message = tag;
                logger.error("get string error : \n", ne);
            }
        } else {
            message = tag;
        }
        Toast.makeText(view.getFragmentManager(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the generic error title resource with the caller's message as it is; showFailedDialog
     * does not read serverBean, so the null passed for it is never used.
     */
    @Override
    public void showError(long tId, String message) {
        if (view.getFragmentManager() == null) {
            return;
        }
        showFailedDialog(tId, null, null, resources.R.string.error_title, message, 0);
    }

    /**
     * Resolves its text by the same literal-or-resource rule as showToast, including the fallback
     * to the literal when getString throws.
     */
    @Override
    public void showSnackbar(String message, int messageResId) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        String messageText;
        if (TextUtils.isEmpty(message) && messageResId != 0) {
            try {
                messageText = view.getFragmentManager().getString(messageResId);
            } catch (Exception ne) {
                messageText = message;
                logger.error("get string error : \n", ne);
            }
        } else {
            messageText = message;
        }
        // Anchors to the window's content view; if it cannot be found, the method returns and
        // nothing is shown.
        View rootView = view.getFragmentManager().findViewById(android.R.id.content);

        if (rootView == null) {
            return;
        }

        Snackbar snackbar = Snackbar
                .make(rootView, messageText, Snackbar.LENGTH_LONG)
                .setAction(resources.R.string.snackbar_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the action calls the hook here, and because that tap also
                        // dismisses the snackbar, the callback below calls it again, so one
                        // snackbar can trigger it twice.
                        onSnackbarDismissed();
                    }
                });

        snackbar.setDuration(Snackbar.LENGTH_LONG);
        // onDismissed runs for every way the snackbar ends, such as timeout, swipe, action or
        // being replaced, so the hook fires even when the user never taps.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                onSnackbarDismissed();
            }
        });

        snackbar.show();
    }

    /**
     * Returns early for id 0. The resolved text becomes the message and titleResId 0 is passed on,
     * so the title is tag as given. Example: tag "Connect" gives title "Connect" with the resource
     * text as message, while tag null gives a null title.
     */
    @Override
    public void showFailedDialogByResId(long tId, @NonNull ServerBean serverBean, String tag, @StringRes int titleResId) {
        if (view.getFragmentManager() == null
                || 0 == titleResId) {
            return;
        }

        String content = view.getFragmentManager().getString(titleResId);
        showFailedDialog(tId, serverBean, tag, 0, content, 0);
    }

    @Override
    public void showAllSessionError(long tId, String message, String requestKey) {
        if (view.getFragmentManager() == null) {
            return;
        }
        showAllSessionFailedDialog(message, requestKey);
    }

    /**
     * Shows only when none exists under the tag, so a second request keeps the first session id.
     * The whole body, including the cast, is inside the try, so a fragment of another type under
     * the tag is only logged.
     */
    @Override
    public void showProxyAuthorizationDialog(long sessionId) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        try {
            FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
            DialogFragment authDialog = (DialogFragment) fm.findFragmentByTag("SessionProxyAuthorizationDialogFragment");

            if (authDialog == null) {
                SessionProxyAuthDialogFragment dialog = (SessionProxyAuthDialogFragment) SessionProxyAuthDialogFragment.newInstance(new SessionProxyAuthDialogFragment.SessionProxyAuthArgs
                        .SessionProxyAuthArgsBuilder()
                        .setSessionId(sessionId)
                        .build());
                fm.setFragmentResultListener("SessionProxyAuthorizationDialogFragment", lifecycleOwner, fragmentCallbacks);
                dialog.show(fm, "SessionProxyAuthorizationDialogFragment");
                fm.executePendingTransactions();
            }


        } catch (Exception e) {
            logger.error("Show ProxyDialog exception:\n", e);
        }
    }

    /**
     * cancelable and showPassword are passed on as setOscFlag and setOscSecondaryFlag. If a dialog
     * already exists under the tag, the call returns at once and the new message is not shown.
     */
    @Override
    public void showInputADPasswordDialog(long sessionId, @NonNull ServerBean serverBean, String message, boolean cancelable, boolean showPassword) {
        if (view.getFragmentManager() == null) {
            return;
        }

        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("InputADPasswordDialog");

        if (dialog != null) {
            return;
        }
        dialog = InputADPasswordDialogFragment.newInstance(new InputADPasswordDialogFragment.Args.Builder()
                .setSessionId(sessionId)
                .setServerBean(serverBean)
                .setMessage(message)
                .setOscFlag(cancelable)
                .setOscSecondaryFlag(showPassword)
                .build());

        // Besides the result listener, setDelegate on the next statement hands this delegate to
        // the new fragment object before it is shown.
        fm.setFragmentResultListener("InputADPasswordDialog", lifecycleOwner, fragmentCallbacks);
        ((InputADPasswordDialogFragment) dialog).setDelegate(this);
        try {
            dialog.show(fm, "InputADPasswordDialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showOscDialog exception:\n", e);
        }
    }

    /**
     * An empty message falls back to the default session error text. The progress dialog is
     * dismissed first: that is the empty inherited method here, but ConnectionDialogDelegate
     * removes its progress dialog, so the failure dialog replaces it.
     */
    @Override
    public void showSessionError(long sessionId, String message) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        String result = TextUtils.isEmpty(message)
                ? view.getFragmentManager().getString(resources.R.string.session_error_message)
                : message;

        dismissProgressDialog();

        showFailedDialog(sessionId, null, null, resources.R.string.session_error_title, result, 0);
    }

    @Override
    public void showLogoutFailedDialog(String message) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }
        // Both strings are resolved up front; defaultMessage is used only when message is null or
        // empty.
        String title = view.getFragmentManager().getString(resources.R.string.logout_failed_title);
        String defaultMessage = view.getFragmentManager().getString(resources.R.string.logout_failed_message);
        showFailedDialogWithLogout(title, TextUtils.isEmpty(message)
                ? defaultMessage : message);
    }

    @Override
    public void showSessionHelpError(long sessionId, String message) {
        logger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        // An empty message yields the help text resource formatted with a fixed web address as its
        // first argument; otherwise the caller's text is used as it is.
        String result = TextUtils.isEmpty(message) ?
                String.format(view.getFragmentManager().getResources().getString(resources.R.string.session_help_message), "http://www.vendor.example")
                : message;
        // As in showSessionError, progress is dismissed before the failure dialog. Because that
        // dialog reuses FAILED_DIALOG_TAG, an already open failure dialog just gets the help title
        // and text.
        dismissProgressDialog();

        showFailedDialog(sessionId, null, null, resources.R.string.session_help_title, result, 0);
    }

    /**
     * Caches the ProgressViewModel taken from the host's ViewModelStore; ViewModelProvider returns
     * the instance already stored for that class if there is one, so other lookups on the same
     * store share this state.
     */
    private ProgressViewModel viewModel;

    /**
     * Returns null while nothing is cached and the host is null. Once cached, it keeps returning
     * that instance even if the host changes later.
     */
    @Nullable
    protected ProgressViewModel getDialogViewModel() {
        if (viewModel == null && view.getFragmentManager() != null) {
            viewModel = new ViewModelProvider(view.getFragmentManager(), new DialogViewModelFactory()).get(ProgressViewModel.class);
        }
        return viewModel;
    }
}
