package com.galsario.remote.session;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.presenter.impl.SessionPresenterImpl;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.xpad.dialog.HelpDialogFragment;
import com.galsario.remote.xpad.dialog.HelpItemListener;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a connected session: SessionConnectFragment hands it the session's id, server, server
 * info, config and state once the builder is done; it shows the session's computer and is the
 * session's view: its views, dialogs and messages, and the screen's end when the session stops. The
 * presenter binds the session to this view and follows the fragment's lifecycle.
 */
public class SessionFragment extends Fragment implements SessionView {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    private static final String KEY_CONFIG = SessionFragmentConfig.class.getCanonicalName();

    /**
     * What the fragment shows: the session, the window it is shown in and the display it starts
     * on. Built only through SessionFragmentBuilder.
     */
    public static class SessionFragmentConfig implements Serializable {
        public final long sessionId;
        public final ServerBean server;
        public final ServerInfoBean serverInfo;
        public final SessionConfig sessionConfig;
        public final SessionState sessionState;
        public final boolean multiSession;
        public final boolean mainWindow;
        @Nullable
        public final Integer displayId;

        private SessionFragmentConfig(SessionFragmentBuilder builder) {
            sessionId = builder.sessionId;
            server = builder.server;
            serverInfo = builder.serverInfo;
            sessionConfig = builder.sessionConfig;
            sessionState = builder.sessionState;
            multiSession = builder.multiSession;
            mainWindow = builder.mainWindow;
            displayId = builder.displayId;
        }

        public static class SessionFragmentBuilder {
            private long sessionId;
            private ServerBean server;
            private ServerInfoBean serverInfo;
            private SessionConfig sessionConfig;
            private SessionState sessionState;
            private boolean multiSession;
            private boolean mainWindow;
            private Integer displayId;

            public SessionFragmentBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public SessionFragmentBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public SessionFragmentBuilder setServerInfo(ServerInfoBean serverInfo) {
                this.serverInfo = serverInfo;
                return this;
            }

            public SessionFragmentBuilder setSessionConfig(SessionConfig sessionConfig) {
                this.sessionConfig = sessionConfig;
                return this;
            }

            public SessionFragmentBuilder setSessionState(SessionState sessionState) {
                this.sessionState = sessionState;
                return this;
            }

            public SessionFragmentBuilder setMultiSession(boolean multiSession) {
                this.multiSession = multiSession;
                return this;
            }

            public SessionFragmentBuilder setMainWindow(boolean mainWindow) {
                this.mainWindow = mainWindow;
                return this;
            }

            public SessionFragmentBuilder setDisplayId(@Nullable Integer displayId) {
                this.displayId = displayId;
                return this;
            }

            public SessionFragmentConfig build() {
                return new SessionFragmentConfig(this);
            }
        }
    }

    public static SessionFragment newInstance(@NonNull SessionFragmentConfig config) {
        final Bundle args = new Bundle();
        args.putSerializable(KEY_CONFIG, config);
        final SessionFragment fragment = new SessionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SessionFragmentConfig config;
    private FrameLayout root;
    private TextView status;
    private ProgressBar loading;
    @Nullable
    private AlertDialog alert;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener retryListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener dismissListener;
    @Nullable
    private RemoteInputView playerView;
    private boolean touchEnabled = true;
    private SessionPresenter presenter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        presenter = new SessionPresenterImpl(context, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (SessionFragmentConfig) requireArguments().getSerializable(KEY_CONFIG);
        logger.trace("sessionId:{}", config.sessionId);
        presenter.setPresenterBundle(new SessionPresenter.PresenterBundle(config.server, config.serverInfo,
                config.sessionState, config.sessionConfig, config.sessionId, config.mainWindow,
                config.multiSession, false, config.displayId));
        presenter.setSessionId(config.sessionId);
        presenter.onCreate(requireContext(), savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        });
    }

    /**
     * The session's computer by its display name, over the views the session adds.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        status = new TextView(inflater.getContext());
        status.setText(config.server != null ? config.server.getDisplayName() : "");
        root.addView(status);
        loading = new ProgressBar(inflater.getContext());
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        presenter.initView(inflater.getContext(), root);
        // The presenter binds the session and watches the toolbar and player initView built.
        presenter.onAttach(inflater.getContext());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume(requireContext());
    }

    @Override
    public void onPause() {
        presenter.onPause(requireContext());
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.onStop(requireActivity());
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(requireContext(), outState);
    }

    @Override
    public void onDestroyView() {
        dismissAlert();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy(requireContext());
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        presenter.onDetach(requireContext());
        super.onDetach();
    }

    /**
     * Every touch of the window passes here first; a null event is a user interaction without one.
     */
    public void onUserTouch(@Nullable MotionEvent event) {
        if (event != null) {
            presenter.dispatchTouchEvent(event);
        }
    }

    /**
     * Only logged.
     */
    public void onTopResumedChanged(boolean isTopResumedActivity) {
        logger.trace("top:{}", isTopResumedActivity);
    }

    /**
     * The user leaves the window (home key): the session goes on in picture-in-picture.
     */
    public void onLeaveHint() {
        logger.trace("");
        if (getActivity() != null && !presenter.isMultiWindow()) {
            getActivity().enterPictureInPictureMode(PipParamsFactory.newBuilder().build());
        }
    }

    private void showAlert(@Nullable CharSequence title, @Nullable CharSequence message,
                           @Nullable DialogInterface.OnClickListener positive) {
        if (getContext() == null) {
            return;
        }
        dismissAlert();
        alert = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, positive)
                .show();
    }

    private void dismissAlert() {
        if (alert != null) {
            alert.dismiss();
            alert = null;
        }
    }

    private void toast(@Nullable String text) {
        if (getContext() != null && text != null && !text.isEmpty()) {
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * index 0 is the remote screen's place, under all else; -1 is on top of all else.
     */
    private void addToRoot(View view, int index, int gravity) {
        if (root != null && view != null && view.getParent() == null) {
            root.addView(view, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    gravity == Gravity.NO_GRAVITY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity));
        }
    }

    private void removeFromRoot(View view) {
        if (root != null && view != null) {
            root.removeView(view);
        }
    }

    @Override
    public void setProgress(int value) {
        loading.setProgress(value);
    }

    @Override
    public void setTimeout(long timeout) {
        logger.trace("timeout:{}", timeout);
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }

    @Override
    public void refresh() {
        root.invalidate();
    }

    @Override
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    @Override
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    @Override
    public void setRetryListener(DialogInterface.OnClickListener listener) {
        retryListener = listener;
    }

    /**
     * The presenter hands the view this listener when the user turns view-only off: it answers at once.
     */
    @Override
    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        if (listener != null) {
            listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void setDismissListener(DialogInterface.OnClickListener listener) {
        dismissListener = listener;
    }

    /**
     * The session stopped. One that the engine paused first (its computer's connection was lost)
     * is connected again under its id; the connect screen left it in SessionBuilderViewModel, as the
     * service may have removed it already. Otherwise the screen closes, telling why when the session
     * gives a message.
     */
    @Override
    public void startConnect(long session, String deviceId, @NonNull SessionEof eof) {
        logger.debug("session:{} device:{} eof:{}", session, deviceId, eof);
        final Session lost = getActivity() == null ? null : new ViewModelProvider(getActivity())
                .get(SessionBuilderViewModel.class).getSessionBuilderLiveData().getValue();
        if (lost != null && lost.sessionId == session && lost.isPaused()) {
            ((SessionSingleActivity) getActivity()).applySessionContext(lost.getDataStore(), lost.trackingInfo);
            return;
        }
        toast(eof.message);
        finishSession();
    }

    @Override
    public void setSession(int sourceId, Session session) {
        logger.trace("source:{} session:{}", sourceId, session);
    }

    @Override
    public void showInfo(String message) {
        toast(message);
    }

    @Override
    public void showTitle(String title) {
        status.setText(title);
    }

    @Override
    public void showKeyValue(String title, String message) {
        showAlert(title, message, positiveListener);
    }

    @Override
    public void showSubtitle(String message) {
        toast(message);
    }

    @Override
    public void setStatus(boolean isError, int icon) {
        status.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    @Override
    public void setCount(Integer count) {
        logger.trace("count:{}", count);
    }

    @Override
    public void clearScreen() {
        status.setText("");
    }

    @Override
    public void updateTime(boolean show, long occurTime, long time) {
        logger.trace("show:{} {} {}", show, occurTime, time);
    }

    @Override
    public void showWarning(String msg) {
        toast(msg);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (playerView != null) {
            playerView.setEnabled(enabled);
        }
    }

    @Override
    public void showMessage(String msg) {
        toast(msg);
    }

    @Override
    public void showNotice(String msg) {
        toast(msg);
    }

    @Override
    public void showServer(ServerBean bean, long time) {
        status.setText(bean.getDisplayName());
        final String system = StringUtils.isEmpty(bean.getOsVersion()) ? bean.getPlatform() : bean.getOsVersion();
        showAlert(getString(R.string.session_options_remote_view),
                getString(R.string.detail_title_computer) + ": " + bean.getDisplayName()
                        + "\n" + getString(R.string.ss_label_os) + ": " + (StringUtils.isEmpty(system) ? getString(R.string.feature_status_unknown) : system)
                        + "\n" + getString(R.string.ss_label_status) + ": " + getString(bean.isOnline() ? R.string.server_state_online : R.string.server_state_offline),
                null);
    }

    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    /**
     * The computer's OS account for an action (elevate 1, switch user 2, reboot 3), asked again when the computer
     * refused it (priority): Ok puts what was typed into the args' fields that Session sends (account in deviceName,
     * password in description, domain in title) and hands them to the presenter, which sends the action.
     */
    @Override
    public void showSessionInfo(SessionArgs args) {
        if (getContext() == null) {
            return;
        }
        dismissAlert();
        final LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText account = addField(form, R.string.os_credentials_account, args.deviceName, InputType.TYPE_CLASS_TEXT);
        final EditText password = addField(form, R.string.os_credentials_password, null,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EditText domain = addField(form, R.string.os_credentials_domain, args.title, InputType.TYPE_CLASS_TEXT);
        alert = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.os_credentials_title)
                .setMessage(args.priority != null ? getString(R.string.os_credentials_refused) : null)
                .setView(form)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    args.deviceName = account.getText().toString();
                    args.description = password.getText().toString();
                    args.title = domain.getText().toString();
                    presenter.setServerInfo(args);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static EditText addField(LinearLayout form, int hintId, @Nullable String text, int inputType) {
        final EditText field = new EditText(form.getContext());
        field.setHint(hintId);
        field.setInputType(inputType);
        field.setText(text);
        form.addView(field);
        return field;
    }

    /**
     * The presenter asks whether the view takes a video stream: it shows every stream it is handed
     * (addView puts it under the session's views).
     */
    @Override
    public boolean checkPermission(boolean fixNeeded, int requestCode) {
        return true;
    }

    @Override
    public void showTimedMessage(long occurTime, String msg) {
        toast(msg);
    }

    /**
     * The remote screen's view, under everything else the session shows.
     */
    @Override
    public void addView(View view) {
        addToRoot(view, 0, Gravity.NO_GRAVITY);
    }

    @Override
    public void removeView(View currentView) {
        removeFromRoot(currentView);
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public void showEmpty() {
        clearScreen();
    }

    @Override
    public void setKeepScreenOn(boolean isOn) {
        root.setKeepScreenOn(isOn);
    }

    @Override
    public void finishSession() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInputEnabled(boolean keyboardEnabled) {
        root.setFocusableInTouchMode(keyboardEnabled);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (getActivity() == null) {
            return;
        }
        final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                getActivity().getWindow(), getActivity().getWindow().getDecorView());
        if (fullscreen) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    @Override
    public void setPosition(int titleId, int messageId) {
        showAlert(titleId > 0 ? getString(titleId) : null, getString(messageId), positiveListener);
    }

    @Override
    public void setSize(int width, int height) {
        root.setMinimumWidth(width);
        root.setMinimumHeight(height);
    }

    @Override
    public void setSoftKeyboard(boolean open) {
        final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            root.requestFocus();
            imm.showSoftInput(root, 0);
        } else {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    @Override
    public void setMuted(boolean state) {
        logger.trace("muted:{}", state);
    }

    @Override
    public void setIcon(int icon) {
        setStatus(false, icon);
    }

    @Override
    public void hideKeyboard() {
        setSoftKeyboard(false);
    }

    @Override
    public void showAnchor(View anchor) {
        anchor.requestFocus();
    }

    @Override
    public void hideHints() {
        final Fragment hints = getChildFragmentManager().findFragmentByTag(SessionHintsDialog.TAG);
        if (hints instanceof DialogFragment) {
            ((DialogFragment) hints).dismissAllowingStateLoss();
        }
    }

    /**
     * The listeners of the view's dialogs, all at once.
     */
    @Override
    public void setViewActions(ViewActions actions) {
        positiveListener = actions.getPositiveListener();
        cancelListener = actions.getCancelListener();
        retryListener = actions.getRetryListener();
        negativeListener = actions.getNegativeListener();
        dismissListener = actions.getDismissListener();
    }

    @Override
    public void setActionButton(View.OnClickListener onClickListener, int actionTextResource) {
        status.setOnClickListener(onClickListener);
    }

    @Override
    public void setActionButtonText(View.OnClickListener onClickListener, int viewId, String text) {
        status.setText(text);
        status.setOnClickListener(onClickListener);
    }

    @Override
    public void showConnectInfo(Session bean) {
        if (bean != null && bean.server != null) {
            status.setText(bean.server.getDisplayName());
            final int state = bean.status == Session.SessionStatus.STATUS_SESSION_INITILIZED ? R.string.status_init
                    : bean.status == Session.SessionStatus.STATUS_SESSION_PAUSED ? R.string.status_paused
                    : bean.status == Session.SessionStatus.STATUS_SESSION_STOP ? R.string.event_message_connect_stop
                    : R.string.event_message_connect_success;
            showAlert(getString(R.string.session_options_connection_info),
                    getString(R.string.detail_title_computer) + ": " + bean.server.getDisplayName()
                            + "\n" + getString(R.string.os_credentials_account) + ": " + bean.accountName
                            + "\n" + getString(bean.secure ? R.string.connect_info_secure : R.string.connect_info_not_secure)
                            + "\n" + getString(R.string.ss_label_status) + ": " + getString(state),
                    null);
        }
    }

    /**
     * The network tip: shown with its button going to the listener, or taken down.
     */
    @Override
    public void showOptionDialog(boolean visible, DialogInterface.OnClickListener onClickListener) {
        if (visible) {
            showAlert(null, getString(R.string.msg_internet_required), onClickListener);
        } else {
            dismissAlert();
        }
    }

    @Override
    public void showDialogType(HelpDialogFragment.HelpMenuListener type) {
        final Fragment help = getChildFragmentManager().findFragmentByTag(HelpDialogFragment.TAG);
        if (help instanceof HelpDialogFragment) {
            ((HelpDialogFragment) help).setListener(type);
        }
    }

    /**
     * The gamepad's help: its items go to the dialog's listener.
     */
    @Override
    public void showDialog(HelpItemListener dialog, Bundle args) {
        final HelpDialogFragment help = new HelpDialogFragment();
        help.setArguments(args);
        help.setListener(dialog::onItemSelected);
        help.show(getChildFragmentManager(), HelpDialogFragment.TAG);
    }

    @Override
    public void dismissDialog(HelpItemListener dialog, Bundle args) {
        final Fragment help = getChildFragmentManager().findFragmentByTag(HelpDialogFragment.TAG);
        if (help instanceof DialogFragment) {
            ((DialogFragment) help).dismissAllowingStateLoss();
        }
    }

    @Override
    public void showCustomView(View view) {
        addToRoot(view, -1, Gravity.CENTER);
    }

    @Override
    public void replaceDialog(HelpItemListener dialog, Bundle args) {
        dismissDialog(dialog, args);
        showDialog(dialog, args);
    }

    @Override
    public void showHint(@Nullable SessionHintsDialog.HintArguments arguments, SessionHintsDialog.HintListener hintListener) {
        if (arguments == null) {
            return;
        }
        final SessionHintsDialog hints = (SessionHintsDialog) SessionHintsDialog.newInstance(arguments);
        hints.setHintListener(hintListener);
        hints.show(getChildFragmentManager(), SessionHintsDialog.TAG);
    }

    @Override
    public void onSessionDisconnected(long sessionId) {
        logger.debug("sessionId:{}", sessionId);
        finishSession();
    }

    @Override
    public void onSessionResume(long sessionId, String deviceId) {
        logger.debug("sessionId:{} device:{}", sessionId, deviceId);
        hideLoading();
    }

    /**
     * The session's content keeps clear of the toolbar at the top or the bottom.
     */
    @Override
    public void setToolbarOffset(int gravity, int offset) {
        status.setPadding(0, gravity == Gravity.TOP ? offset : 0, 0, gravity == Gravity.BOTTOM ? offset : 0);
    }

    @Override
    public void setKeyboardMode(boolean keyboardMode) {
        setInputEnabled(keyboardMode);
    }

    @Override
    public void showToast(String text) {
        toast(text);
    }

    @Override
    public void showGuide(String text) {
        showAlert(null, text, null);
    }

    @Override
    public void showBrief(String title) {
        toast(title);
    }

    @Override
    public void showWhiteboardClosed(String text) {
        toast(text);
    }

    @Override
    public void onPairingChanged(String pairing) {
        toast(pairing);
    }

    @Override
    public void showSummary(String summary) {
        showAlert(null, summary, null);
    }

    /**
     * The whiteboard covers the session: the computer's name steps aside.
     */
    @Override
    public void enterWhiteboardMode() {
        status.setVisibility(View.GONE);
    }

    @Override
    public void exitWhiteboardMode() {
        status.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissUacDialogs() {
        dismissAlert();
    }

    @Override
    public void refreshCache() {
        refresh();
    }

    @Override
    public void refreshFiles() {
        refresh();
    }

    @Override
    public void showNoticeDialog(int type) {
        setPosition(R.string.title_notice, R.string.msg_generic_warning);
    }

    @Override
    public void setPlatform(int platform) {
        logger.trace("platform:{}", platform);
    }

    @Override
    public void updateLockStatus(int status) {
        logger.trace("lock:{}", status);
    }

    /**
     * The secure desktop waits for Ctrl+Alt+Del: the dialog says so until the computer leaves it;
     * its Ok answers the presenter's positive listener.
     */
    @Override
    public void showCtrlAltDelDialog(String displayName, int type, String account) {
        if (getContext() == null) {
            return;
        }
        dismissAlert();
        alert = new AlertDialog.Builder(requireContext())
                .setTitle(displayName)
                .setMessage(getString(R.string.native_on_secure_desktop))
                .setPositiveButton(R.string.ok, positiveListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
    }

    @Override
    public void showBlockedDialog(String displayName, int type) {
        showAlert(displayName, getString(R.string.uac_no_secure_desktop), null);
    }

    /**
     * The view that turns touches and keys into the session's input, over the remote screen.
     */
    @Override
    public void setPlayerView(RemoteInputView playerView) {
        removeFromRoot(this.playerView);
        this.playerView = playerView;
        addToRoot(playerView, root.indexOfChild(status), Gravity.NO_GRAVITY);
        playerView.setEnabled(touchEnabled);
    }

    @Override
    public void addKeyboardView(View view) {
        addToRoot(view, -1, Gravity.BOTTOM);
    }

    @Override
    public void removeKeyboardView(View view) {
        removeFromRoot(view);
    }
}
