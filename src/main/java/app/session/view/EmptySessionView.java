/*
 * Implements the session view contract with every method doing nothing, so any view call can be
 * made on it without effect or null checks. It keeps no state: listeners, views and sessions
 * passed in are dropped and never called back. The only value it returns is false, from the
 * permission check.
 */
package app.session.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.xpad.dialog.HelpDialogFragment;
import com.galsario.remote.xpad.dialog.HelpItemListener;

public
class EmptySessionView implements
        SessionView {
    /**
     * Back presses are swallowed here, so nothing closes or navigates.
     */
    @Override
    public
    void onBackPressed() {

    }

    /**
     * No dialog appears, so the given click listener is never called.
     */
    @Override
    public
    void showOptionDialog(final boolean isFullView, final DialogInterface.OnClickListener onClickListener) {

    }

    /**
     * Nothing is released or closed by this call.
     */
    @Override
    public
    void finishSession() {

    }

    /**
     * The flag is ignored, so repeated or conflicting calls are harmless.
     */
    @Override
    public
    void setTouchEnabled(final boolean isEnable) {

    }

    @Override
    public
    void setSoftKeyboard(final boolean isSoftKeyBoard) {

    }

    /**
     * Width and height are discarded, including zero or negative values, since nothing is laid
     * out.
     */
    @Override
    public
    void setSize(final int width, final int height) {

    }

    @Override
    public
    void clearScreen() {

    }

    @Override
    public
    void hideKeyboard() {

    }

    /**
     * The view is not attached anywhere, and no reference to it is kept.
     */
    @Override
    public
    void addView(final View contentView) {

    }

    @Override
    public
    void showSessionInfo(final SessionArgs args) {

    }

    @Override
    public void setPosition(int x, int y) {

    }


    /**
     * Connection start data is ignored, including the non-null end-of-session callback, which is
     * never invoked.
     */
    @Override
    public
    void startConnect(final long startTime, final String uuid, @NonNull final SessionEof sessionEof) {

    }

    /**
     * Messages of every kind here and below, null included, are discarded and nothing is shown.
     */
    @Override
    public
    void showInfo(final String message) {

    }

    @Override
    public
    void showNotice(final String message) {

    }

    @Override
    public
    void showWarning(final String message) {

    }

    @Override
    public
    void showTitle(final String title) {

    }

    @Override
    public
    void showSubtitle(final String subtitle) {

    }

    /**
     * Reports false whatever keepGoing and requestCode are, and starts no permission request.
     */
    @Override
    public
    boolean checkPermission(final boolean keepGoing, final int requestCode) {
        return false;
    }

    /**
     * Time values are neither checked nor formatted, so any long, even a negative one, is
     * accepted.
     */
    @Override
    public
    void updateTime(final boolean isSameDay,
                    final long connectTimeMillis,
                    final long expiredPeriod) {

    }

    @Override
    public
    void showServer(final ServerBean bean, final long connectTimeMillis) {

    }

    @Override
    public
    void showConnectInfo(final Session session) {

    }

    /**
     * A null count is accepted, since the value is never unboxed.
     */
    @Override
    public
    void setCount(final Integer leftLives) {

    }

    /**
     * The visibility value and click listener are dropped because there is no button to apply them
     * to.
     */
    @Override
    public
    void setActionButton(final View.OnClickListener onClickListener, final int visible) {

    }

    /**
     * Retry, negative, positive, cancel and dismiss listeners set here and below are never stored,
     * so none of them is ever called.
     */
    @Override
    public
    void setRetryListener(final DialogInterface.OnClickListener onRetryListener) {

    }

    @Override
    public
    void refresh() {

    }

    @Override
    public
    void setNegativeListener(final DialogInterface.OnClickListener onNegListener) {

    }

    /**
     * A null arguments object is allowed, as the annotation states, and the hint listener never
     * gets a callback.
     */
    @Override
    public
    void showHint(@Nullable final SessionHintsDialog.HintArguments arguments, SessionHintsDialog.HintListener listener) {

    }

    @Override
    public
    void setFullscreen(final boolean isFullscreen) {

    }

    @Override
    public void setPositiveListener(final DialogInterface.OnClickListener onPositiveListener) {

    }

    @Override
    public void setActionButtonText(final View.OnClickListener onClickListener, final int visible, final String text) {

    }

    /**
     * The menu listener is not kept, so no help menu choice is ever reported.
     */
    @Override
    public void showDialogType(final HelpDialogFragment.HelpMenuListener menuListener) {

    }

    /**
     * The help dialogs passed to replace, show and dismiss are left untouched, and the extra
     * bundle is never read, so a null bundle causes no error.
     */
    @Override
    public void replaceDialog(final HelpItemListener dialog, final Bundle extra) {

    }

    @Override
    public void showCustomView(final View view) {

    }

    @Override
    public void showDialog(final HelpItemListener dialog, final Bundle extra) {

    }

    @Override
    public void dismissDialog(final HelpItemListener dialog, Bundle extra) {

    }

    @Override
    public void setMuted(final boolean isMute) {

    }

    @Override
    public void setSession(final int iconResId, final Session session) {

    }

    /**
     * Loading state is not tracked, so show and hide calls need no pairing or order.
     */
    @Override
    public void setLoadingVisible(final boolean isVisible) {

    }

    @Override
    public void setCancelListener(final DialogInterface.OnClickListener onCancelListener) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void hideHints() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setKeepScreenOn(final boolean isOn) {

    }

    @Override
    public void setDismissListener(final DialogInterface.OnClickListener onDismissListener) {

    }

    /**
     * No timer is scheduled, so a zero or negative timeout has no effect.
     */
    @Override
    public void setTimeout(final long timeoutMs) {

    }

    /**
     * Progress is not range-checked; any int is accepted and dropped.
     */
    @Override
    public void setProgress(final int progress) {

    }

    @Override
    public void setIcon(final int iconResId) {

    }

    /**
     * The actions callback is not stored, so this view never reports user actions back.
     */
    @Override
    public
    void setViewActions(final SessionView.ViewActions actions) {

    }

    /**
     * Removing a view that was never added is harmless, since addView kept nothing.
     */
    @Override
    public void removeView(final View contentView) {

    }

    @Override
    public
    void showMessage(final String message) {

    }

    @Override
    public
    void showEmpty() {

    }

    /**
     * No message is shown and no timeout is scheduled.
     */
    @Override
    public void showTimedMessage(final long timeoutMs, final String message) {

    }

    @Override
    public
    void setInputEnabled(final boolean enabled) {

    }

    /**
     * The image resource id is never resolved, so an invalid id raises no resource error.
     */
    @Override
    public
    void setStatus(final boolean connect, final int imageResId) {

    }

    @Override
    public
    void showKeyValue(final String key, final String value) {

    }

    @Override
    public
    void showAnchor(final View v) {

    }

    /**
     * Session lifecycle events are ignored, and the session and device ids are not looked up.
     */
    @Override
    public void onSessionDisconnected(final long sessionId) {

    }

    @Override
    public void onSessionResume(final long sessionId, final String deviceId) {

    }

    @Override
    public void setToolbarOffset(final int gravity, final int offset) {

    }

    @Override
    public void setKeyboardMode(final boolean keyboardMode) {

    }

    @Override
    public void showToast(final String text) {

    }

    @Override
    public void showGuide(final String text) {

    }

    @Override
    public void showBrief(final String title) {

    }

    @Override
    public void showWhiteboardClosed(final String text) {

    }

    @Override
    public void onPairingChanged(final String pairing) {

    }

    @Override
    public void showSummary(final String summary) {

    }

    /**
     * Entering and leaving whiteboard mode need not be paired, because no mode flag is kept.
     */
    @Override
    public void enterWhiteboardMode() {

    }

    @Override
    public void exitWhiteboardMode() {

    }

    @Override
    public void dismissUacDialogs() {

    }

    @Override
    public void refreshCache() {

    }

    @Override
    public void refreshFiles() {

    }

    /**
     * Unknown type values are not rejected, since the type is never examined.
     */
    @Override
    public void showNoticeDialog(final int type) {

    }

    @Override
    public void setPlatform(final int platform) {

    }

    @Override
    public void updateLockStatus(final int status) {

    }

    /**
     * No dialog is built, so the display name and account strings are neither read nor kept.
     */
    @Override
    public void showCtrlAltDelDialog(final String displayName, final int type, final String account) {

    }

    @Override
    public void showBlockedDialog(final String displayName, final int type) {

    }

    /**
     * No reference to the player view is kept.
     */
    @Override
    public void setPlayerView(final RemoteInputView playerView) {

    }

    /**
     * Keyboard views are not attached or tracked, so add and remove calls need not match.
     */
    @Override
    public void addKeyboardView(final View view) {

    }

    @Override
    public void removeKeyboardView(final View view) {

    }

}
