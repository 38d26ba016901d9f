/*
 * Maps each outcome of a connection attempt, delivered as a ConnectResult, onto UI actions on the
 * one DialogDelegate given at construction. Each callback reads fields of the result (id, message,
 * serverBean, sessionOption, reason, sessionKey) and chooses dialogs, toasts, snackbars or
 * progress indicators. Many handlers first test the delegate's runtime type with instanceof and
 * either do nothing or take a fallback path when it does not match, so behaviour depends on which
 * delegate implementation is wrapped. Most paused states share one pattern: negate the
 * credential-saving policy flag, then open the OSC dialog with a mode number and the session
 * quality.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;

import com.galsario.remote.AppResources;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectDialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectionDialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.ProgressDialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import session.connector.ConnectorPresenter;
import session.connector.progress.ConnectionProgressDelegate;
import app.resources4.Res;
import snackbar.SnackbarDelegate;

public class SessionConnectView implements ConnectorView {
    /**
     * Used only for the warnings in the fallback branches of onSuspendStateSix and
     * onSuspendStateEight.
     */
    public final Logger log = LoggerFactory.getLogger("ST-Connector");

    /**
     * Set once in the constructor and the sole output of every handler; methods beyond
     * DialogDelegate are reached by casting after an instanceof check.
     */
    private final DialogDelegate delegate;

    public SessionConnectView(DialogDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onUnknownError(@NonNull ConnectResult result) {
        // The server bean decides the channel: a failure dialog built from the unknown-error title
        // and message ids, with the other arguments left null, or else a toast built from the
        // result's message.
        if (result.serverBean.showsErrorDialog()) {
            delegate.showFailedDialog(result.id, null, null, Res.Style.unknown_error_title, null, Res.Style.unknown_error_message);
        } else {
            delegate.showToast(result.message, Res.Style.connect_error);
            // The toast is always followed by onSnackbarDismissed, the same pairing used by the
            // other toast-based error handlers below.
            delegate.onSnackbarDismissed();
        }
    }

    @Override
    public void onSuspendStateOne(@NonNull ConnectResult result) {

        // Only a ConnectDialogDelegate can prompt for a password; other delegates ignore this
        // state. The trailing 1 distinguishes it from onSuspendStateFive, which passes 2.
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showInputPasswordDialog(result.id, result.serverBean, 1);
        }
    }

    @Override
    public void onErrorCodeTwo(@NonNull ConnectResult result) {
        delegate.showToast(result.message, Res.Style.connect_error);
        delegate.onSnackbarDismissed();
    }

    @Override
    public void onRunning(@NonNull ConnectResult result) {
        final SessionConfig sessionOption = result.sessionOption;
        final String codec;
        // Unlike the OSC handlers, this one tolerates a missing sessionOption: the codec then
        // becomes null and the progress dialog is still shown.
        if (sessionOption != null) {
            codec = sessionOption.codec;
        } else {
            codec=null;
        }

        delegate.showProgressDialog(null, codec, null, result.serverBean);
    }

    @Override
    public void onErrorCode201(@NonNull ConnectResult result) {
        delegate.showToast(result.message, AppResources.StringIds.error_code_201);
        delegate.onSnackbarDismissed();
    }

    @Override
    public void onErrorCode105(@NonNull ConnectResult result) {
        // The progress dialog is dismissed before the all-session error is shown, and the error
        // also receives the result's sessionKey.
        delegate.dismissProgressDialog();
        delegate.showAllSessionError(result.id, result.message, result.sessionKey);
    }

    @Override
    public void onSuspendStateTen(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showConnectingProgress(result.serverBean);
        }
    }

    @Override
    public void onErrorCode205(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showNoARPermissionById(result.id, result.message);
        }
    }


    @Override
    public void onSuspendStateTwo(@NonNull ConnectResult result) {
        // Five delegate types are accepted here; any other delegate leaves this state without a
        // visible reaction.
        if (delegate instanceof ConnectDialogDelegate || delegate instanceof ConnectionProgressDelegate
                || delegate instanceof ConnectorPresenter|| delegate instanceof ConnectionDialogDelegate
                || delegate instanceof ProgressDialogDelegate) {
            // showCheck is simply the negation of the policy's isSaveCredential flag, read fresh
            // on each call.
            boolean showCheck = !PolicyManager.getInstance().isSaveCredential();

            // Mode depends on monitors: multiMonitor true gives 3, false gives -1. sessionOption
            // must be non-null here because it is dereferenced directly.
            delegate.showOscDialog(result.id, result.serverBean, result.sessionOption.multiMonitor ? 3 : -1, result.sessionOption.quality, showCheck, false);
        }
    }

    @Override
    public void onErrorCode203(@NonNull ConnectResult result) {
        // Only a ConnectionProgressDelegate reacts, by treating this code as a session timeout for
        // the result's id.
        if (delegate instanceof ConnectionProgressDelegate) {
            ((ConnectionProgressDelegate) delegate).onSessionTimeout(result.id);
        }
    }

    @Override
    public void onSuspendStateSeven(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            boolean showCheck = !PolicyManager.getInstance().isSaveCredential();
            // Same OSC pattern as the other paused states but with fixed mode 5, and only for a
            // ConnectDialogDelegate.
            delegate.showOscDialog(result.id, result.serverBean, 5, result.sessionOption.quality, showCheck, false);
        }
    }

    @Override
    public void onErrorCodeFive(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            delegate.showToast(result.message, AppResources.StringIds.error_code_5);
            delegate.onSnackbarDismissed();
        }
    }

    @Override
    public void onSuspendStateFour(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showInputPscDialog(result.id, result.serverBean, 1);
        }
    }

    @Override
    public void onErrorCode104(@NonNull ConnectResult result) {
        delegate.dismissProgressDialog();
        delegate.dismissDialog(result.message);
    }

    @Override
    public void onSuccess(@NonNull ConnectResult result) {
        delegate.dismissProgressDialog();
        // A non-empty notice on the server bean adds a dialog built from the success_notice id and
        // the display name; the session-closed call follows whether or not it was shown.
        if (!StringUtils.isEmpty(result.serverBean.getNotice())) {
            delegate.showFailedDialogByResId(result.id, result.serverBean, result.serverBean.getDisplayName(), AppResources.StringIds.success_notice);
        }
        delegate.showSessionClosed(result.id);
    }

    @Override
    public void onErrorCode102(@NonNull ConnectResult result) {
        delegate.showToast(result.message, Res.Style.connect_error);
        delegate.onSnackbarDismissed();
    }

    @Override
    public void onErrorCode7(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            delegate.showToast(result.message, AppResources.StringIds.error_code_7);
            delegate.onSnackbarDismissed();
        }
    }

    @Override
    public void onSuspendStateSix(@NonNull ConnectResult result) {
        // The accepted types differ from onSuspendStateEight: ConnectDialogDelegate is allowed
        // here but ConnectionProgressDelegate is not.
        if (delegate instanceof ConnectDialogDelegate|| delegate instanceof ConnectorPresenter
                || delegate instanceof ProgressDialogDelegate) {
            boolean showCheck = !PolicyManager.getInstance().isSaveCredential();
            delegate.showOscDialog(result.id, result.serverBean, 4, result.sessionOption.quality, showCheck, false);
        } else {
            // Fallback for other delegates: log, dismiss progress, then show the message as a
            // connect-error toast and report the snackbar dismissed.
            log.warn("SessionConnectView unhandled event: onPauseElevateFailOsc");
            delegate.dismissProgressDialog();
            delegate.showToast(result.message, Res.Style.connect_error);
            delegate.onSnackbarDismissed();
        }
    }

    @Override
    public void onSuspendStateEight(@NonNull ConnectResult result) {
        // Accepts ConnectionProgressDelegate rather than ConnectDialogDelegate; the mode for this
        // state is 6.
        if (delegate instanceof ConnectionProgressDelegate|| delegate instanceof ConnectorPresenter
                || delegate instanceof ProgressDialogDelegate) {
            boolean showCheck = !PolicyManager.getInstance().isSaveCredential();
            delegate.showOscDialog(result.id, result.serverBean, 6, result.sessionOption.quality, showCheck, false);
        } else {
            // Same fallback as onSuspendStateSix, with its own log text.
            log.warn("SessionConnectView unhandled event: onPauseRejectNullPwd");
            delegate.dismissProgressDialog();
            delegate.showToast(result.message, Res.Style.connect_error);
            delegate.onSnackbarDismissed();
        }
    }

    @Override
    public void onSuspendStateFive(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showInputPasswordDialog(result.id, result.serverBean, 2);
        }
    }

    @Override
    public void onErrorCode200(@NonNull ConnectResult result) {
        delegate.showSessionError(result.id, result.message);
    }

    @Override
    public void onSuspendStateTwelve(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            boolean showCheck = !PolicyManager.getInstance().isSaveCredential();
            // Reason 13 forwards the result's message as the dialog text; any other reason passes
            // an empty string.
            delegate.showInputADPasswordDialog(result.id, result.serverBean, result.reason == 13 ? result.message : "", showCheck, false);
        } else {
            // Delegates that cannot show the password prompt get a failure dialog built from the
            // ad_password_required id instead.
            delegate.showFailedDialogByResId(result.id, result.serverBean, result.serverBean.getDisplayName(), AppResources.StringIds.ad_password_required);
        }
    }

    @Override
    public void onErrorCode401(@NonNull ConnectResult result) {
        delegate.showToast(result.message, Res.Style.error_code_401);
        delegate.onSnackbarDismissed();
    }

    @Override
    public void onErrorCode103(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            // Both steps happen only for a ConnectDialogDelegate; other delegates keep their
            // progress dialog.
            delegate.dismissProgressDialog();
            ((ConnectDialogDelegate) delegate).showAapDialog();
        }
    }

    @Override
    public void onErrorCode106(@NonNull ConnectResult result) {
        delegate.showError(result.id, result.message);
    }

    @Override
    public void onErrorCode300(@NonNull ConnectResult result) {
        delegate.showProxyAuthorizationDialog(result.id);
    }

    @Override
    public void onErrorCode101(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showSessionCodeError(result.id, result.message);
        }
    }

    @Override
    public void onSuspendStateFifteen(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showAsAdminDialog();
        }
    }

    @Override
    public void onCancelled(@NonNull ConnectResult result) {
        delegate.dismissProgressDialog();
        // Cancellation clears the progress dialog and then every other open dialog.
        delegate.dismissAllDialogs();
    }

    @Override
    public void onErrorCode206(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showNoSSPermissionById(result.id);
        }
    }

    @Override
    public void onErrorCode3(@NonNull ConnectResult result) {
        delegate.showSessionHelpError(result.id, result.message);
    }

    @Override
    public void onErrorCode8(@NonNull ConnectResult result) {

        // The snackbar is shown only when the delegate also implements SnackbarDelegate; otherwise
        // this code produces no UI.
        if (delegate instanceof SnackbarDelegate) {
            delegate.showSnackbar(result.message, Res.Style.error_code_8);
        }
    }

    @Override
    public void onErrorCode100(@NonNull ConnectResult result) {
        delegate.showToast(result.message, Res.Style.connect_error);
        delegate.onSnackbarDismissed();
    }

    @Override
    public void onSuspendStateThree(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate || delegate instanceof ConnectionProgressDelegate
                || delegate instanceof ConnectorPresenter|| delegate instanceof ProgressDialogDelegate) {
            boolean showCheck = !PolicyManager.getInstance().isSaveCredential();
            // Mode choice: reason 14 gives 8 regardless of monitors; otherwise multiMonitor true
            // gives 2 and false gives 1. For example reason 14 with multiMonitor true still yields
            // 8.
            int dialogMode = result.reason == 14 ? 8 : (result.sessionOption.multiMonitor ? 2 : 1);

            delegate.showOscDialog(result.id, result.serverBean, dialogMode, result.sessionOption.quality, showCheck, false);
        }
    }

    @Override
    public void onErrorCode4(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            delegate.showToast(result.message, AppResources.StringIds.error_code_4);
            delegate.onSnackbarDismissed();
        }
    }

    @Override
    public void onSuspendStateEleven(@NonNull ConnectResult result) {
        if (delegate instanceof ConnectDialogDelegate) {
            // Unlike the other OSC calls, showCheck is passed as a fixed true rather than read
            // from the policy.
            delegate.showOscDialog(result.id, result.serverBean, 7, result.sessionOption.quality, true, false);
        }
    }

    @Override
    public void onErrorCode204(@NonNull ConnectResult result) {
        // Requires a SnackbarDelegate, cast to reach showConnectError with only the result's id.
        if (delegate instanceof SnackbarDelegate) {
            ((SnackbarDelegate) delegate).showConnectError(result.id);
        }
    }

    @Override
    public void onSuspendStateNine(@NonNull ConnectResult result) {
        // Only a ConnectDialogDelegate shows the waiting progress; this state's handler uses just
        // the server bean.
        if (delegate instanceof ConnectDialogDelegate) {
            ((ConnectDialogDelegate) delegate).showWaitingProgress(result.serverBean);
        }
    }
}
