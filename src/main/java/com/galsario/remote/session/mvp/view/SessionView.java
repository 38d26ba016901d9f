package com.galsario.remote.session.mvp.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.player.RemoteInputView;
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
     * The session stopped for the given reason (eof must not be null); deviceId may be null.
     */
    void startConnect(long session, String deviceId, @NonNull SessionEof eof);

    /**
     * The shown video source changed to sourceId of the session.
     */
    void setSession(int sourceId, Session session);

    void showInfo(String message);

    void showTitle(String title);

    /**
     * A dialog with a title and a message.
     */
    void showKeyValue(String title, String message);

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
     * An alert with a title and a message, both string resource ids; a title of 0 shows none.
     */
    void setPosition(int titleId, int messageId);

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

    /**
     * Shows (visible) or hides the network tip; the listener gets its button.
     */
    void showOptionDialog(boolean visible, DialogInterface.OnClickListener onClickListener);

    void showDialogType(HelpDialogFragment.HelpMenuListener type);

    void showDialog(HelpItemListener dialog, Bundle args);

    void dismissDialog(HelpItemListener dialog, Bundle args);

    void showCustomView(View view);

    void replaceDialog(HelpItemListener dialog, Bundle args);

    /**
     * arguments may be null.
     */
    void showHint(@Nullable SessionHintsDialog.HintArguments arguments, SessionHintsDialog.HintListener hintListener);

    void onSessionDisconnected(long sessionId);

    void onSessionResume(long sessionId, String deviceId);

    /**
     * The toolbar sits at gravity (Gravity.TOP or BOTTOM) and covers offset pixels of the screen.
     */
    void setToolbarOffset(int gravity, int offset);

    void setKeyboardMode(boolean keyboardMode);

    void showToast(String text);

    void showGuide(String text);

    void showBrief(String title);

    void showWhiteboardClosed(String text);

    void onPairingChanged(String pairing);

    void showSummary(String summary);

    void enterWhiteboardMode();

    void exitWhiteboardMode();

    void dismissUacDialogs();

    void refreshCache();

    void refreshFiles();

    void showNoticeDialog(int type);

    void setPlatform(int platform);

    void updateLockStatus(int status);

    /**
     * The computer's secure desktop waits for Ctrl+Alt+Del (the presenter's types 1 and 2);
     * account is the session's login and may be empty.
     */
    void showCtrlAltDelDialog(String displayName, int type, String account);

    /**
     * The computer's secure desktop is blocked (the presenter's types 3 and 4).
     */
    void showBlockedDialog(String displayName, int type);

    void setPlayerView(RemoteInputView playerView);

    void addKeyboardView(View view);

    void removeKeyboardView(View view);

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
