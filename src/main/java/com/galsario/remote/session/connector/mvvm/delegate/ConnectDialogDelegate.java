/*
 * Shows and updates the dialogs of a connection attempt: progress, password and PSC input,
 * permission and session-code failures, and the AAP and as-admin dialogs. Every show method
 * returns if the host has no fragment manager, then looks up its dialog by a fixed tag; an
 * existing dialog is updated or left alone, otherwise one is built, a result listener for
 * fragmentCallbacks is registered under the same tag, and it is shown and committed at once.
 * Failure paths call dismissProgressDialog before showing, input dialogs set the shared
 * ProgressViewModel to PAUSED, and progress sets PROGRESSING.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;

import com.galsario.remote.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.AapDialog;
import com.galsario.remote.dialog.AsAdminDialog;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.InputPscDialog;
import com.galsario.remote.dialog.ProgressViewModel;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.connector.mvvm.view.FragmentHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectDialogDelegate extends BaseDialogDelegate {
    public final Logger connectorLogger = LoggerFactory.getLogger("ST-Connector");

    /**
     * Each tag is both the fragment tag and the result-listener key, so clearDialogs can
     * re-register listeners under the same names.
     */
    public static final String NO_SS_PERMISSION_DIALOG = "NO_SS_PERMISSION_HINT_DIALOG_TAG";
    public static final String NO_AR_PERMISSION_DIALOG = "NO_AR_PERMISSION_HINT_DIALOG_TAG";
    public static final String INVALID_SESSION_CODE_DIALOG = "INVALID_SESSION_CODE_DIALOG_TAG";

    public ConnectDialogDelegate(@NonNull FragmentHost view, LifecycleOwner lifecycleOwner, FragmentResultListener cb) {
        super(view, lifecycleOwner, cb);
    }

    /**
     * Uses a resource message with an empty title and dismisses progress first, so the progress
     * dialog is closed before the failure dialog appears.
     */
    public void showNoSSPermissionById(long sessionId) {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }
        String message = view.getFragmentManager().getString(R.string.string_session_plugin_error);
        String title = "";
        dismissProgressDialog();
        showNoSSPermissionDialog(title, message);
    }

    /**
     * The title is always the session-right resource; only the message can be supplied by the
     * caller.
     */
    public void showNoARPermissionById(long sessionId, @Nullable String message) {
        connectorLogger.trace("");

        if (view.getFragmentManager() == null) {
            return;
        }
        // TextUtils.isEmpty covers both null and "", so either falls back to the stock warning
        // text.
        String title = view.getFragmentManager().getString(R.string.session_right_title);
        if (TextUtils.isEmpty(message)) {
            message = view.getFragmentManager().getString(R.string.session_right_warning);
        }
        dismissProgressDialog();
        showNoARPermissionDialog(sessionId, title, message);
    }

    public void showNoARPermissionDialog(long id, String title, String message) {
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fragmentManager = view.getFragmentManager().getSupportFragmentManager();
        // A dialog under this tag is cast to FailedDialog and only its texts change; no new
        // listener is registered on this path.
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(NO_AR_PERMISSION_DIALOG);
        if (dialog != null) {
            ((FailedDialog) dialog).updateTitle(title);
            ((FailedDialog) dialog).updateMessage(message);
        } else {
            // Both buttons get null click listeners; the wiring set up here is the fragment result
            // listener under the same tag.
            dialog = new FailedDialog.FailedBuilder().setTitle(title)
                    .setMessage(message)
                    .setLinkify(true)
                    .setCancelable(false)
                    .setPositiveButton(view.getFragmentManager().getResources().getString(R.string.control_request), null)
                    .setNegativeButton(view.getFragmentManager().getResources().getString(R.string.control_dismiss), null)
                    .setTag(NO_AR_PERMISSION_DIALOG)
                    .build(FailedDialog.class);
            fragmentManager.setFragmentResultListener(NO_AR_PERMISSION_DIALOG, lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fragmentManager, NO_AR_PERMISSION_DIALOG);
                // executePendingTransactions adds the fragment now, so a repeated call finds it by
                // tag instead of stacking a second dialog; any exception from showing is logged,
                // not thrown.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                connectorLogger.error("showNoARPermissionHintDialog exception:\n", e);
            }
        }
    }

    public void showNoSSPermissionDialog(String title, String message) {
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fragmentManager = view.getFragmentManager().getSupportFragmentManager();
        // Same find-or-update flow as the AR dialog, but only a dismiss button is offered.
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(NO_SS_PERMISSION_DIALOG);
        if (dialog != null) {
            ((FailedDialog) dialog).updateTitle(title);
            ((FailedDialog) dialog).updateMessage(message);
        } else {
            dialog = new FailedDialog.FailedBuilder().setTitle(title)
                    .setMessage(message)
                    .setLinkify(true)
                    .setCancelable(false)
                    .setNegativeButton(view.getFragmentManager().getResources().getString(R.string.control_dismiss), null)
                    .setTag(NO_SS_PERMISSION_DIALOG)
                    .build(FailedDialog.class);
            fragmentManager.setFragmentResultListener(NO_SS_PERMISSION_DIALOG, lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fragmentManager, NO_SS_PERMISSION_DIALOG);
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                connectorLogger.error("showNoSSPermissionHintDialog exception:\n", e);
            }
        }
    }

    public void showSessionCodeError(long sessionId, String message) {
        connectorLogger.trace("");

        if (view.getFragmentManager() == null) {
            return;
        }
        // A null or empty message falls back to the default invalid-code text; progress is
        // dismissed before the dialog is shown.
        String title = view.getFragmentManager().getString(R.string.title_invalid_session_code);
        if (TextUtils.isEmpty(message)) {
            message = view.getFragmentManager().getString(R.string.warm_invalid_session_code);
        }

        dismissProgressDialog();
        showInvalidSessionCodeDialog(sessionId, title, message);
    }

    public void showInvalidSessionCodeDialog(long sessionId, String title, String message) {
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fragmentManager = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(INVALID_SESSION_CODE_DIALOG);
        if (dialog != null) {
            ((FailedDialog) dialog).updateTitle(title);
            ((FailedDialog) dialog).updateMessage(message);
        } else {
            // This variant sets no buttons at all and is not cancelable.
            dialog = new FailedDialog.FailedBuilder().setTitle(title)
                    .setMessage(message)
                    .setLinkify(true)
                    .setCancelable(false)
                    .setTag(INVALID_SESSION_CODE_DIALOG)
                    .build(FailedDialog.class);
            fragmentManager.setFragmentResultListener(INVALID_SESSION_CODE_DIALOG, lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fragmentManager, INVALID_SESSION_CODE_DIALOG);
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                connectorLogger.error("showInvalidSessionCodeDialog exception:\n", e);
            }
        }
    }

    public void showInputPasswordDialog(long sessionId, @NonNull ServerBean serverBean, int passwordType) {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        // An open password dialog is left untouched, so a second call neither replaces it nor
        // changes the progress state.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("InputPasswordDialog");
        if (dialog == null) {
            // The password hint is hidden when PolicyManager does not allow saving the security
            // code; remember-password always starts off.
            boolean hidePw = !PolicyManager.getInstance().isSaveSecurityCode();
            InputPasswordDialog.InputPasswordArgs arg = new InputPasswordDialog.InputPasswordArgs.InputPasswordArgsBuilder()
                    .setPasswordType(passwordType)
                    .setSessionId(sessionId).setHidePasswordHint(hidePw)
                    .setRememberPassword(false)
                    .build();
            dialog = (DialogFragment) InputPasswordDialog.newInstance(arg);
            // The same literal is used for lookup, listener and show, and again in clearDialogs,
            // so all four must change together.
            fm.setFragmentResultListener("InputPasswordDialog", lifecycleOwner, fragmentCallbacks);

            try {
                dialog.show(fm, "InputPasswordDialog");
                fm.executePendingTransactions();
                // Progress is marked PAUSED only after show and the commit did not throw; a null
                // view model skips the update.
                ProgressViewModel dialogViewModel = getDialogViewModel();
                if (dialogViewModel != null) {
                    dialogViewModel.setState(ProgressViewModel.ProgressState.PAUSED);
                }
            } catch (Exception e) {
                connectorLogger.error("showInputPwdDialog exception:\n", e);
            }
        }
    }

    public void showInputPscDialog(long sessionId, @NonNull ServerBean serverBean, int type) {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }

        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("InputPscDialog");
        if (dialog == null) {
            // Unlike the password dialog, the PSC dialog receives the ServerBean and the type, and
            // is built non-cancelable.
            InputPscDialog.InputPscArgs arg = new InputPscDialog.InputPscArgs.InputPscArgsBuilder()
                    .setSessionId(sessionId)
                    .setType(type)
                    .setServerBean(serverBean)
                    .setCancelable(false)
                    .build();
            dialog = (DialogFragment) InputPscDialog.newInstance(arg);
            fm.setFragmentResultListener("InputPscDialog", lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fm, "InputPscDialog");
                fm.executePendingTransactions();
                // Same PAUSED step as the password dialog, run only when show and the commit did
                // not throw.
                ProgressViewModel dialogViewModel = getDialogViewModel();
                if (dialogViewModel != null) {
                    dialogViewModel.setState(ProgressViewModel.ProgressState.PAUSED);
                }
            } catch (Exception e) {
                connectorLogger.error("showPscDialog exception:\n", e);
            }
        }
    }

    public void showConnectingProgress(ServerBean serverBean) {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }
        // Title and button are passed as null; only the message string differs between this and
        // showWaitingProgress.
        showProgressDialog(null, view.getFragmentManager().getString(R.string.string_dialog_waiting_connecting), null, serverBean);
    }

    /**
     * Same as showConnectingProgress except for the waiting-for-permission message.
     */
    public void showWaitingProgress(ServerBean serverBean) {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }
        showProgressDialog(null, view.getFragmentManager().getString(R.string.string_dialog_waiting_permission), null, serverBean);
    }

    /**
     * Same steps as ProgressDialogDelegate.showProgressDialog, so keep both in step. resources.R
     * is spelled out because R here is com.galsario.remote.R.
     */
    @Override
    public void showProgressDialog(String title, String message, String button1, ServerBean serverBean) {
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        // When progress is already up, only its message is replaced, falling back to the generic
        // progress title on null; title and server are ignored on this path.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        if (dialog != null) {
            ((ConnectionProgressDialog) dialog).setMessage(message == null ? view.getFragmentManager().getString(resources.R.string.string_progress_title) : message);
        } else {
            // A new progress dialog turns a null title into "" and a null message into the generic
            // progress title, and is cancelable, unlike the failure and input dialogs.
            ConnectionProgressDialog.ConnectionProgressArguments arg = new ConnectionProgressDialog.ConnectionProgressArguments
                    .ConnectionProgressArgumentsBuilder()
                    .setTitle(title == null ? "" : title)
                    .setMessage(message == null ? view.getFragmentManager().getString(resources.R.string.string_progress_title) : message)
                    .setServer(serverBean)
                    .setCancelable(true)
                    .build();
            dialog = (DialogFragment) ConnectionProgressDialog.newInstance(arg);
            fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
                fm.executePendingTransactions();
                // Sets PROGRESSING, the counterpart of the PAUSED state set by the input dialogs.
                ProgressViewModel dialogViewModel = getDialogViewModel();
                if (dialogViewModel != null) {
                    dialogViewModel.setState(ProgressViewModel.ProgressState.PROGRESSING);
                }
            } catch (Exception e) {
                connectorLogger.error("showProgressDialog exception:\n", e);
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        connectorLogger.trace("");
        // The base dismissal runs first, then the connection progress dialog is removed by its
        // tag.
        super.dismissProgressDialog();
        dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
    }

    @Override
    public void clearDialogs(Bundle savedInstanceState) {
        // Only after a restore (non-null state) are listeners re-registered, one for each of nine
        // tags whose fragment came back, because listeners bound to the old lifecycle owner are
        // gone while the restored dialogs still report under their tags. Unlike the show methods,
        // it does not check the host for null.
        super.clearDialogs(savedInstanceState);
        if (savedInstanceState != null) {
            FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
            if (fm.findFragmentByTag(INVALID_SESSION_CODE_DIALOG) != null) {
                fm.setFragmentResultListener(INVALID_SESSION_CODE_DIALOG, lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag(NO_AR_PERMISSION_DIALOG) != null) {
                fm.setFragmentResultListener(NO_AR_PERMISSION_DIALOG, lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag(NO_SS_PERMISSION_DIALOG) != null) {
                fm.setFragmentResultListener(NO_SS_PERMISSION_DIALOG, lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag("InputPscDialog") != null) {
                fm.setFragmentResultListener("InputPscDialog", lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag("InputPasswordDialog") != null) {
                fm.setFragmentResultListener("InputPasswordDialog", lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG") != null) {
                fm.setFragmentResultListener("DIALOG_CONNECTION_PROGRESS_TAG", lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag("AAPDialog") != null) {
                fm.setFragmentResultListener("AAPDialog", lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag("AS_ADMIN_DIALOG_TAG") != null) {
                fm.setFragmentResultListener("AS_ADMIN_DIALOG_TAG", lifecycleOwner, fragmentCallbacks);
            }
            if (fm.findFragmentByTag("InputADPasswordDialog") != null) {
                fm.setFragmentResultListener("InputADPasswordDialog", lifecycleOwner, fragmentCallbacks);
            }
        }
    }

    /**
     * Returns early without a host; an AAP dialog already present is left as is, so the listener
     * from its first show stays in use.
     */
    public void showAapDialog() {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("AAPDialog");
        if (dialog == null) {
            // Texts come from resources; the dialog is made non-cancelable on the fragment before
            // it is shown.
            AapDialog.AapArguments arg = new AapDialog.AapArguments.AapArgumentsBuilder()
                    .setMessage(view.getFragmentManager().getString(R.string.aap_msg))
                    .setTitle(view.getFragmentManager().getString(R.string.aap_title))
                    .setPositiveButton(view.getFragmentManager().getString(R.string.aap_start))
                    .setNegativeButton(view.getFragmentManager().getString(R.string.cancel))
                    .build();
            dialog = AapDialog.newInstance(arg);
            dialog.setCancelable(false);
            fm.setFragmentResultListener("AAPDialog", lifecycleOwner, fragmentCallbacks);

            try {
                dialog.show(fm, "AAPDialog");
                // Committing first lets getDialog() return the AlertDialog so its negative button
                // can be tinted; a null dialog or another type throws and lands in the catch.
                fm.executePendingTransactions();
                ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(view.getFragmentManager().getResources().getColor(resources.R.color.Crimson));
            } catch (Exception e) {
                connectorLogger.error("showAAP exception:\n", e);
            }
        }
    }

    /**
     * AsAdminDialog is built with no arguments; as with the other dialogs, an existing one under
     * the tag blocks a second.
     */
    public void showAsAdminDialog() {
        connectorLogger.trace("");
        if (view.getFragmentManager() == null) {
            return;
        }
        FragmentManager fm = view.getFragmentManager().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("AS_ADMIN_DIALOG_TAG");
        if (dialog == null) {
            dialog = new AsAdminDialog();
            fm.setFragmentResultListener("AS_ADMIN_DIALOG_TAG", lifecycleOwner, fragmentCallbacks);
            try {
                dialog.show(fm, "AS_ADMIN_DIALOG_TAG");
                // setCancelable is applied after show but before the transaction runs, so it still
                // takes effect when the dialog is created.
                dialog.setCancelable(false);
                fm.executePendingTransactions();
            } catch (Exception e) {
                connectorLogger.error("showAsAdminDialog exception:\n", e);
            }
        }
    }
}
