/*
 * Defines every dialog, toast and snackbar that session code can ask the UI for, mostly keyed by
 * session id and, where relevant, the server. NoOpDialogDelegate gives each method an empty body,
 * and BaseDialogDelegate and ConnectionDialogDelegate supply the Android side.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.galsario.remote.bean.ServerBean;

public interface DialogDelegate {
    void showFailedDialog(long tId, @NonNull ServerBean serverBean, String tag, @StringRes int titleResId, String message, @StringRes int messageResId);

    void dismissDialog(String tag);

    /**
     * In BaseDialogDelegate the bundle serves only as a recreation signal; when it is present,
     * result listeners are attached again to the restored dialogs.
     */
    void clearDialogs(Bundle savedInstanceState);

    /**
     * Called from the snackbar's action and its dismiss callback in BaseDialogDelegate, so it can
     * run twice for one snackbar.
     */
    void onSnackbarDismissed();

    void dismissProgressDialog();

    void showOscDialog(long sessionId, @NonNull ServerBean serverBean, int type, int option, boolean show, boolean allow);

    void showSessionClosed(long tId);

    void showToast(String tag, @StringRes int messageResId);

    void showError(long tId, String message);

    void dismissAllDialogs();

    void showSnackbar(String message, @StringRes int messageResId);

    void showFailedDialogByResId(long tId, @NonNull ServerBean serverBean, String tag, @StringRes int titleResId);

    void showAllSessionError(long tId, String message, String requestKey);

    void showProxyAuthorizationDialog(long sessionId);

    void showInputADPasswordDialog(long sessionId, @NonNull ServerBean serverBean, String requestKey, boolean firstAttempt, boolean showPassword);

    void showProgressDialog(String title, String message, String negativeButtonText, @NonNull ServerBean serverBean);

    void showSessionError(long sessionId, String message);
    void showLogoutFailedDialog(String message);
    void showSessionHelpError(long sessionId, String message);
}
