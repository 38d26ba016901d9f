/*
 * Gives each DialogDelegate method an empty body, so callers can hold a delegate that shows
 * nothing, and subclasses override only what they render. The parameters are ignored, so null or
 * zero arguments have no effect here.
 */
package com.galsario.remote.session.connector.mvvm.delegate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.galsario.remote.bean.ServerBean;

public class NoOpDialogDelegate implements DialogDelegate {

    @Override
    public void showFailedDialog(long tId, @NonNull ServerBean serverBean, String tag, @StringRes int titleResId, String message, @StringRes int messageResId) {

    }

    @Override
    public void dismissDialog(String tag) {

    }

    @Override
    public void clearDialogs(Bundle savedInstanceState) {

    }

    /**
     * Neither shown subclass overrides this, so snackbar dismissals reach no further code unless
     * another subclass does.
     */
    @Override
    public void onSnackbarDismissed() {

    }

    /**
     * BaseDialogDelegate calls this before session error dialogs; only ConnectionDialogDelegate
     * gives it a body, and that body still calls this empty version first.
     */
    @Override
    public void dismissProgressDialog() {

    }

    @Override
    public void showOscDialog(long tId, @NonNull ServerBean serverBean, int type, int keyboardOption, boolean seven, boolean allowSave) {

    }

    /**
     * Not overridden by either shown subclass, so it stays a no-op for them.
     */
    @Override
    public void showSessionClosed(long tId) {

    }

    @Override
    public void showToast(String tag, int messageResId) {

    }

    @Override
    public void showError(long tId, String message) {

    }

    /**
     * Not overridden by either shown subclass either; dialogs are removed one tag at a time
     * through dismissDialog.
     */
    @Override
    public void dismissAllDialogs() {

    }

    @Override
    public void showSnackbar(String message, int messageResId) {

    }

    @Override
    public void showFailedDialogByResId(long tId, @NonNull ServerBean serverBean, String tag, int titleResId) {

    }

    @Override
    public void showAllSessionError(long tId, String message, String requestKey) {

    }

    @Override
    public void showProxyAuthorizationDialog(long sessionId) {

    }

    @Override
    public void showInputADPasswordDialog(long sessionId, @NonNull ServerBean serverBean, String message, boolean cancelable, boolean showPassword) {

    }

    @Override
    public void showProgressDialog(String title, String message, String negativeButtonText, @NonNull ServerBean serverBean) {

    }

    @Override
    public void showSessionError(long sessionId, String message) {

    }

    @Override
    public void showLogoutFailedDialog(String message) {

    }

    @Override
    public void showSessionHelpError(long sessionId, String message) {

    }
}
