package com.galsario.remote.session.mvp.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.xpad.dialog.HelpDialogFragment;
import com.galsario.remote.xpad.dialog.HelpItemListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What a session screen must offer. Callers drive loading, dialogs, status, layout and input
 * through these methods.
 */
public interface SessionView {
    int MODE_NONE = 0;
    int MODE_DEFAULT = 1;
    /**
     * Same value as MODE_DEFAULT, so a stored 1 cannot tell the two apart.
     */
    int MODE_SHOW = 1;
    int MODE_HIDE = 2;
    int MODE_FULL = 3;
    int MODE_MINIMAL = 4;

    /**
     * Kept in source only, with no members, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface UiState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface UiAction {
    }

    void setProgress(int value);

    void setTimeout(long timeout);

    void hideLoading();

    void refresh();

    void setPositiveListener(DialogInterface.OnClickListener listener);

    void setCancelListener(DialogInterface.OnClickListener listener);

    void setRetryListener(DialogInterface.OnClickListener listener);

    void setNegativeListener(DialogInterface.OnClickListener listener);

    void setDismissListener(DialogInterface.OnClickListener listener);

    /**
     * eof must not be null.
     */
    void startConnect(long session, String title, @NonNull SessionEof eof);

    void setSession(int streamIndex, Session session);

    void showInfo(String message);

    void showTitle(String title);

    void showKeyValue(String key, String value);

    void showSubtitle(String message);

    void setStatus(boolean isError, int icon);

    void setCount(Integer count);

    void clearScreen();

    void updateTime(boolean show, long occurTime, long time);

    void showWarning(String msg);

    void setTouchEnabled(boolean enabled);

    void showMessage(String msg);

    void showNotice(String msg);

    void showServer(ServerBean bean, long time);

    void showLoading();

    void showSessionInfo(SessionArgs args);

    boolean checkPermission(boolean fixNeeded, int requestCode);

    void showTimedMessage(long occurTime, String msg);

    void addView(View view);

    void removeView(View currentView);

    void onBackPressed();

    void showEmpty();

    void setKeepScreenOn(boolean isOn);

    void finishSession();

    void setLoadingVisible(boolean visible);

    void setInputEnabled(boolean keyboardEnabled);

    void setFullscreen(boolean fullscreen);

    /**
     * h and v are passed as given. Their units and range are up to the implementation.
     */
    void setPosition(int h, int v);

    void setSize(int width, int height);

    void setSoftKeyboard(boolean open);

    void setMuted(boolean state);

    void setIcon(int icon);

    void hideKeyboard();

    void showAnchor(View anchor);

    void hideHints();

    /**
     * The view gets its listeners from here in one call, unlike the single setters above.
     */
    void setViewActions(ViewActions actions);

    void setActionButton(View.OnClickListener onClickListener,
                         int actionTextResource);

    void setActionButtonText(View.OnClickListener onClickListener, int viewId,
                             String text);

    void showConnectInfo(Session bean);

    void showOptionDialog(boolean isRetry, DialogInterface.OnClickListener onClickListener);

    void showDialogType(HelpDialogFragment.HelpMenuListener type);

    void showDialog(HelpItemListener dialog, Bundle args);

    void dismissDialog(HelpItemListener dialog, Bundle args);

    void showCustomView(View view);

    void replaceDialog(HelpItemListener dialog, Bundle args);

    /**
     * arguments may be null.
     */
    void showHint(@Nullable SessionHintsDialog.HintArguments arguments, SessionHintsDialog.HintListener hintListener);

    /**
     * Source of the dialog, click and hint listeners a view attaches to its controls.
     */
    interface ViewActions {
        DialogInterface.OnClickListener getPositiveListener();

        DialogInterface.OnClickListener getCancelListener();

        DialogInterface.OnClickListener getRetryListener();

        DialogInterface.OnClickListener getNegativeListener();

        DialogInterface.OnClickListener getDismissListener();

        HelpDialogFragment.HelpMenuListener getDialogType();

        View.OnClickListener getViewClickListener();

        SessionHintsDialog.HintListener getHintType();
    }

}
