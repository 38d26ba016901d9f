/*
 * Hosts one remote session in its own activity. The static launchers pack the server, connection
 * config and window placement into intent extras, onCreate reads them back, and a fresh start
 * shows a connect fragment in the session container. Callers later swap in the live view with
 * showSessionFragment, or reconnect with updated credentials and retry settings through
 * applySessionContext. A disconnect goes through disconnectSession as a message on a main-thread
 * Handler, and onSessionDisconnected then bumps a stored counter, hooks the login listener and
 * removes the task. Touch, focus and leave-hint events are forwarded to the current
 * SessionFragment, and multiple-task launches are tracked by task id from onCreate until the
 * activity finishes.
 */
package com.galsario.remote.session;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.proxy.ViewModelFactory;

import com.galsario.remote.ActivityCallback;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.ExitActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServiceMarker;
import com.galsario.remote.SessionCredentials;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.tracking.SessionContext;
import com.galsario.remote.utils.DeviceUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSingleActivity extends BaseActivity implements ServiceMarker {
    /**
     * When KnoxExitReceiver receives this broadcast action, it finishes this activity and removes
     * its task.
     */
    private static final String knoxExitAction = "android.app.action.EXIT_KNOX_DESKTOP_MODE";
    public static final String sessionIdKey = "INTENT_KEY_SESSION_ID";
    private static final Logger logger = LoggerFactory.getLogger("ST-RemoteView");
    public static final String displayIdKey = "INTENT_KEY_DISPLAY_ID";
    /**
     * MSG_DISCONNECTED runs onSessionDisconnected, MSG_UNSUPPORTED is accepted and ignored, and
     * any other code only logs a warning.
     */
    private static final int MSG_DISCONNECTED = 1;
    private static final int MSG_UNSUPPORTED = 2;
    private PermissionViewModel permissionViewModel;
    /**
     * The full argument set this activity was created with; onNewIntent compares incoming
     * arguments against it to decide whether to relaunch.
     */
    private SessionLaunchArgs sessionArgs;
    /**
     * Assigned from the intent in readIntentArguments during onCreate and holds no value before
     * that; applySessionContext writes refreshed credentials into this same object.
     */
    @NonNull
    private ServerBean serverBean;
    /**
     * Session related parameters
     */
    @NonNull
    private SessionConfig sessionOption;
    /**
     * Created in onCreate after the intent is read; applySessionContext and disconnectSession
     * reset it and skip the reset while it is still null.
     */
    private ConnectorViewModel sessionViewModel;
    private TextView titleView;
    /**
     * The most recently attached SessionFragment or SessionConnectFragment; touch, focus and
     * leave-hint events reach it only when it is a SessionFragment.
     */
    private Fragment currentFragment;
    /**
     * Null when the launching intent carried no display id, which is always the case for
     * launchSession.
     */
    private Integer displayId;
    private boolean mainWindow;
    private boolean multiSession;
    private final KnoxExitReceiver knoxReceiver = new KnoxExitReceiver();
    /**
     * Built in onCreate with no explicit Looper, so it binds to the main thread and messages
     * posted from any thread run messageCallback there; volatile makes the assignment visible to
     * those threads.
     */
    private volatile Handler uiHandler;
    /**
     * Returning true marks every message as handled, including unknown codes.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_DISCONNECTED:
                    logger.info("Session disconnected");
                    onSessionDisconnected();
                    break;
                case MSG_UNSUPPORTED:
                    break;
                default:
                    logger.warn("Unsupported UI event " + msg.what);
            }
            return true;
        }
    };
    /**
     * Handed to the app's login view in onPause, onResume and onSessionDisconnected. When
     * credentials arrive on any thread, it starts ExitActivity on the main thread: store set to
     * true selects LOGOUT_AND_CLEAR_PWD, false selects LOGOUT_AND_NO_AUTO_LOGIN.
     */
    private final LoginView.CredentialListener loginListener = new LoginView.CredentialListener() {
        @Override
        public void onCredentials(final String name, final boolean store) {
            runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExitActivity.start(SessionSingleActivity.this, name, store ? LogoutMode.LOGOUT_AND_CLEAR_PWD : LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                            }
                        }
            );
        }
    };

    /**
     * Copies each launch argument into a field and keeps the whole set for onNewIntent. It throws
     * IllegalArgumentException for a null intent or null extras, and also through the
     * SessionLaunchArgs constructor when the bundle lacks the server bean or config; onCreate
     * turns that exception into finish().
     */
    private void readIntentArguments(final Intent intent) throws IllegalArgumentException {
        logger.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            // This should be a programming error, unable to recover, ends immediately.
            throw new IllegalArgumentException("argument " + "intent or bundle" + " should not be null");
        }

        final SessionLaunchArgs args = SessionLaunchArgs.fromBundle(intent.getExtras());
        this.serverBean = args.serverBean;
        this.sessionOption = args.sessionOption;
        this.displayId = args.displayId;
        this.mainWindow = args.mainWindow;
        this.multiSession = args.multiSession;
        this.sessionArgs = args;
    }

    /**
     * Runs from MSG_DISCONNECTED on uiHandler. It increments the stored times counter (for example
     * 3 becomes 4), re-registers the login listener and ends the task.
     */
    @MainThread
    private void onSessionDisconnected() {
        logger.trace("");

        final AppPreferences prefs = ((RemoteApp) getApplicationContext()).getAppPreferences();
        int time = prefs.getTimes();
        prefs.setTimes(++time);

        ((RemoteApp) getApplicationContext()).getLoginView().setCredentialListener(loginListener);
        // Drops any other queued messages, including a second disconnect already posted, so
        // teardown runs once.
        uiHandler.removeCallbacksAndMessages(null);

        finishAndRemoveTask();
    }


    /**
     * Shows SessionConnectFragment with session id 0. If a fragment with that tag is already
     * attached it does nothing, so repeated calls never stack connect screens.
     * commitAllowingStateLoss lets the transaction run even after state is saved, and any
     * exception is only logged.
     */
    private void startConnectFragment(@NonNull ServerBean bean, @NonNull SessionConfig option) {
        logger.trace("");
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("SessionConnectFragment");
            if (null != fragment) {
                logger.trace("still show, go skip");
                return;
            }
            SessionConnectFragment.SessionConnectArgs connectArgs =
                    new SessionConnectFragment.SessionConnectArgs(bean, option, 0L);
            fragment = SessionConnectFragment.newInstance(connectArgs);
            fragmentManager.beginTransaction()
                    .replace(AppResources.Ids.session_container, fragment, "SessionConnectFragment")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            logger.warn("startConnectFragment show fragment exception :\n", e);
        }
    }

    /**
     * Same as startConnectFragment but passes the given session id; because of the tag check, a
     * reconnect request is silently skipped while a connect fragment is still attached.
     */
    private void startConnectFragmentForSession(@NonNull ServerBean bean, @NonNull SessionConfig option, long sessionId) {
        logger.trace("");
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("SessionConnectFragment");
            if (null != fragment) {
                logger.trace("still show, go skip");
                return;
            }
            SessionConnectFragment.SessionConnectArgs connectArgs =
                    new SessionConnectFragment.SessionConnectArgs(bean, option, sessionId);
            fragment = SessionConnectFragment.newInstance(connectArgs);
            fragmentManager.beginTransaction()
                    .replace(AppResources.Ids.session_container, fragment, "SessionConnectFragment")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            logger.warn("startConnectFragment show fragment exception :\n", e);
        }
    }

    /**
     * @param context    context definition
     * @param serverBean server bean with Credentials
     * @param option     configuration about connection
     */
    public static void launchSession(final @NonNull Context context, final @NonNull ServerBean serverBean, final @NonNull SessionConfig option) {
        Intent serverIntent = new Intent(context, SessionSingleActivity.class);
        Bundle sessionLaunchArgs = new Bundle();
        // With reconnect enabled, credentials built from server id, account id and quality go into
        // the bundle. Otherwise none are written, and fromBundle later yields null credentials.
        final boolean reconnectEnabled = option.reconnectEnabled;
        final SessionCredentials chromeConfig = reconnectEnabled ?
                new SessionCredentials(serverBean.getServerId(), serverBean.getAccountId(), option.quality)
                : null;

        // This path always marks the window as main and not multi-session, with no display id, so
        // the display extra is left out of the bundle.
        new SessionLaunchArgs(
                serverBean,
                option,
                true,
                false,
                null,
                chromeConfig
        ).writeToBundle(sessionLaunchArgs);

        // NEW_TASK lets a non-activity context start this activity; CLEAR_TOP reuses an existing
        // instance in the target task by finishing those above it.
        serverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Reconnect-enabled sessions open in a separate adjacent task through the alias component.
        // onCreate detects these launches by FLAG_ACTIVITY_MULTIPLE_TASK and registers the task
        // with the tracker. In multi-window mode they are also kept out of recents.
        if (reconnectEnabled) {
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            String packageName = context.getPackageName();
            serverIntent.setComponent(new ComponentName(packageName, packageName + ".SessionSingleActivityAlias"));
            if (DeviceUtils.isMultiWindowMode(context)) {
                serverIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            // Otherwise SINGLE_TOP delivers a repeat launch to onNewIntent of an instance already
            // on top, and NO_USER_ACTION suppresses onUserLeaveHint for the activity being left.
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        serverIntent.putExtras(sessionLaunchArgs);

        // Launch failures are logged and swallowed, so the caller gets no signal that the session
        // did not open.
        try {
            context.startActivity(serverIntent);
        } catch (ActivityNotFoundException e) {
            logger.error("start SessionSingleActivity error :\n", e);
        } catch (Exception e) {
            logger.error("start SessionSingleActivity error :\n", e);
        }

    }

    /**
     * @param context          context definition
     * @param serverBean       server bean with Credentials
     * @param option           configuration about connection
     * @param mainWindow       is main window
     * @param multiSessionFlag is multi-session window or not
     * @param displayId        display on which screen
     */
    public static void launchSessionWindow(
            final @NonNull Context context,
            final @NonNull ServerBean serverBean, final @NonNull SessionConfig option,
            final boolean mainWindow, final boolean multiSessionFlag, final int displayId
    ) {
        // Unlike launchSession, this takes window placement from the caller and targets the alias
        // class directly. It uses the separate-task path when reconnect is enabled or the device
        // is already in multi-window mode.
        Intent serverIntent = new Intent(context, SessionSingleActivityAlias.class);
        Bundle sessionLaunchArgs = new Bundle();
        // For example, reconnect off but multi-window on gives true, so credentials are written
        // and the adjacent-task flags apply.
        boolean isMultiWindows = option.reconnectEnabled || DeviceUtils.isMultiWindowMode(context);

        final SessionCredentials chromeConfig = isMultiWindows ?
                new SessionCredentials(serverBean.getServerId(), serverBean.getAccountId(), option.quality)
                : null;

        // displayId is a plain int here, so the display extra is always written and fromBundle
        // reads it back as non-null.
        new SessionLaunchArgs(
                serverBean,
                option,
                mainWindow,
                multiSessionFlag,
                displayId,
                chromeConfig
        ).writeToBundle(sessionLaunchArgs);


        serverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (isMultiWindows) {
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            String packageName = context.getPackageName();
            serverIntent.setComponent(new ComponentName(packageName, packageName + ".SessionSingleActivityAlias"));
            if (DeviceUtils.isMultiWindowMode(context)) {
                serverIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            serverIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }


        serverIntent.putExtras(sessionLaunchArgs);

        try {
            context.startActivity(serverIntent);
        } catch (ActivityNotFoundException e) {
            logger.error("start SessionSingleActivity error :\n", e);
        } catch (Exception e) {
            logger.error("start SessionSingleActivity error :\n", e);
        }

    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    //attach fragment to activity
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if ((fragment instanceof SessionFragment) || (fragment instanceof SessionConnectFragment)) {
            currentFragment = fragment;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (currentFragment instanceof SessionFragment) {
            final SessionFragment sessionFragment = ((SessionFragment) currentFragment);
            sessionFragment.onUserTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Restarts the connection from a SessionContext. It resets the view model, copies any new
     * credentials into serverBean, derives a width code and retry message from the retry flag, and
     * opens a connect fragment for the context's session id.
     */
    public void applySessionContext(
            final com.galsario.remote.session.builder.SessionCredentials crd,
            final @NonNull SessionContext sessionContext
    ) {
        logger.trace("SessionContext:{}", sessionContext);
        if (sessionViewModel != null) {
            sessionViewModel.reset();
        }

        // A null crd keeps the credentials already in serverBean.
        if (null != crd) {
            serverBean.setAccessToken(crd.getAccessToken());
            serverBean.setPassword(crd.getPassword());
            serverBean.setUserName(crd.getUserName());
            serverBean.setKeyData(crd.getKeyData());
            serverBean.setDataBlob(crd.getDataBlob());
        }


        // width starts at 1 and becomes 5 with a connection-pool target. The retry flag can
        // override it: 1 or 3 gives 2 with the quic2 message, and 2 gives 3 with the alternate
        // message. For example, a pool target plus flag 2 ends at 3. A flag of -1 or any other
        // value keeps 1 or 5 and leaves no message.
        int width = 1;
        if (!StringUtils.isEmpty(sessionContext.connPoolTargetId)) {
            serverBean.setConnPoolTargetId(sessionContext.connPoolTargetId);
            width = 5;
        }
        int height = sessionContext.getRetryFlag();

        String msg = null;
        switch (height) {
            case SessionDefs.MODE_ONE:
                width = 2;
                msg = getString(AppResources.StringIds.retry_msg_quic2);
                break;
            case SessionDefs.MODE_TWO:
                width = 3;
                msg = getString(AppResources.StringIds.retry_msg_alternate);
                break;
            case 3:
                width = 2;
                msg = getString(AppResources.StringIds.retry_msg_quic2);
                break;
            case SessionDefs.MODE_NONE:
            default:
                break;
        }

        sessionContext.setAutoRetry(true);
        // The new config starts from sessionOption and overrides encryption, the retry flag as
        // height, the width code, the message as session name and the permission token as
        // language.
        final SessionConfig option = SessionConfig.SessionConfigBuilder.from(sessionOption)
                .setEncrypted(true)
                .setHeight(height)
                .setWidth(width)
                .setSessionName(msg)
                .setLanguage(sessionContext.permissionToken)
                .build();

        startConnectFragmentForSession(serverBean, option, sessionContext.sessionId);
    }

    @MainThread
    public void disconnectSession(final Bundle args) {
        logger.trace("");
        if (sessionViewModel != null) {
            sessionViewModel.reset();
        }
        if (uiHandler != null) {
            logger.trace("");
            uiHandler.obtainMessage(MSG_DISCONNECTED, args).sendToTarget();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 101) {
            return;
        }
        permissionViewModel.dispatchActivityResult(this, requestCode);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        // When ensureAccountContext returns true, onCreate stops here, before any window,
        // receiver, handler or argument setup.
        if (ensureAccountContext(this)) return;
        // Window features must be requested before setContentView below, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Window Flag set
        final AppPreferences prefs = ((RemoteApp) getApplicationContext()).getAppPreferences();

        // The screen stays on during a session unless the OptionH8 preference is enabled, in which
        // case the device may lock.
        if (!prefs.isOptionH8Enabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            logger.info("ALLOW LOCK SCREEN");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(AppResources.Layouts.activity_session_single);

        // Registration is limited to Android O and later, matching the same version check in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final IntentFilter filter = new IntentFilter(knoxExitAction);
            registerReceiver(knoxReceiver, filter, Context.RECEIVER_EXPORTED);
        }

        // Created before the intent is read, so the handler exists even when onCreate finishes
        // early on bad arguments.
        uiHandler = new Handler(messageCallback);

        titleView = findViewById(AppResources.Ids.session_title);
        titleView.setVisibility(View.GONE);

        // Bad launch arguments end the activity instead of crashing; the return skips the task
        // description, view models and fragment setup.
        try {
            readIntentArguments(getIntent());
        } catch (IllegalArgumentException exp) {
            logger.warn("SessionSingleActivity onCreate exception:\n", exp);
            finish();
            return;
        }

        // The recents entry is labeled with the server's display name.
        setTaskDescription(new ActivityManager.TaskDescription(serverBean.getDisplayName()));

        sessionViewModel = new ViewModelProvider(this,
                new ViewModelFactory(getApplicationContext())
        ).get(ConnectorViewModel.class);
        permissionViewModel = new ViewModelProvider(this, new PermissionViewModelFactory()).get(PermissionViewModel.class);
        // Only a fresh start adds the connect fragment; after recreation the fragment manager
        // restores the one already there.
        if (savedInstanceState == null) {
            startConnectFragment(serverBean, sessionOption);
        }

        // Only launches that took the multiple-task path are tracked, keyed by this task id,
        // together with the server id, the text ConditionalText builds from serverBean, and the
        // quality.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getTaskTracker().addTask(
                    getTaskId(),
                    serverBean.getServerId(),
                    ConditionalText.fromServerBean(serverBean).get(),
                    sessionOption.quality,
                    null
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
        // Clears queued messages so a pending disconnect does not run after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        // The tracker entry is removed only when finishing, so a destroy for a configuration
        // change keeps it for the recreated activity.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) && isFinishing()) {
            ((RemoteApp) getApplication()).getTaskTracker().removeTask(getTaskId());
        }

        // unregisterReceiver throws if the receiver was never registered, as when onCreate
        // returned at ensureAccountContext; that exception is swallowed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unregisterReceiver(knoxReceiver);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        final SessionLaunchArgs args = SessionLaunchArgs.fromBundle(intent.getExtras());
        if (!ObjectsExt.nullSafeEquals(args, sessionArgs)) {
            logger.warn("TODO: Support to switch session");
            finish();
            launchSession(getApplicationContext(), args.serverBean, args.sessionOption);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.trace("");
        ((RemoteApp) getApplicationContext()).getLoginView().setCredentialListener(loginListener);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionViewModel.dispatchRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.trace("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.trace("");
        ((RemoteApp) getApplicationContext()).getLoginView().setCredentialCallback(loginListener);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).onTopResumedChanged(isTopResumedActivity);
        }
    }

    @Override
    public void onUserInteraction() {
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).onUserTouch(null);
        }
        super.onUserInteraction();
        final ActivityCallback callback = ((RemoteApp) getApplication()).getActivityCallback();
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.trace("");
        final ActivityCallback callback = ((RemoteApp) getApplication()).getActivityCallback();
        if (callback != null) {
            callback.attachActivity(this);
        }

        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).onLeaveHint();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        logger.trace("hasFocus:{}", hasFocus);
        if (hasFocus) {
            ResourceUtils.setImmersiveMode(getWindow().getDecorView());
        }

    }

    /**
     * Replaces whatever the container holds with the live session fragment, first adding this
     * window's multi-session, display and main-window settings to the caller's builder. As with
     * the connect helpers, nothing happens while a fragment tagged SessionFragment is attached.
     */
    public void showSessionFragment(@NonNull SessionFragment.SessionFragmentConfig.SessionFragmentBuilder builder) {
        logger.trace("");
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("SessionFragment");
            if (null != fragment) {
                logger.trace("still show, go skip");
                return;
            }
            builder.setMultiSession(multiSession)
                    .setDisplayId(displayId)
                    .setMainWindow(mainWindow);
            fragment = SessionFragment.newInstance(builder.build());
            fragmentManager.beginTransaction()
                    .replace(AppResources.Ids.session_container, fragment, "SessionFragment")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            logger.warn("showSessionFragment show fragment exception :\n", e);
        }
    }

    /**
     * Launch parameters as carried in intent extras. writeToBundle and fromBundle must stay
     * symmetric over the KEY_ names below plus the keys SessionCredentials writes itself.
     */
    public static class SessionLaunchArgs implements Serializable {
        private static final String DISPLAY_ID_KEY = "KEY_1";
        private static final String MAIN_WINDOW_KEY = "KEY_2";
        private static final String MULTI_SESSION_KEY = "KEY_3";
        private static final String SERVER_BEAN_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        public final Integer displayId;
        public final boolean mainWindow;
        public final boolean multiSession;
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig sessionOption;
        public final SessionCredentials chromeConfig;

        /**
         * Neither written to nor read from the bundle, so it is 0 after fromBundle, yet equals and
         * hashCode include it.
         */
        public long sessionId;


        /**
         * Fields are assigned before validation; a null server bean or config throws, so
         * fromBundle fails when either extra is missing.
         */
        @VisibleForTesting
        public SessionLaunchArgs(
                @Nullable final ServerBean serverBean,
                @Nullable final SessionConfig sessionOption,
                final boolean mainWindow,
                final boolean multiSession,
                final Integer displayId,
                @Nullable final SessionCredentials chromeConfig
        ) throws IllegalArgumentException {
            this.serverBean = serverBean;
            this.sessionOption = sessionOption;
            this.mainWindow = mainWindow;
            this.displayId = displayId;
            this.multiSession = multiSession;
            this.chromeConfig = chromeConfig;

            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }
            if (sessionOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }

        public static SessionLaunchArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            // getInt alone returns 0 for a missing key, so containsKey keeps "no display" (null)
            // distinct from display 0.
            Integer displayId = bundle.containsKey(DISPLAY_ID_KEY) ? Integer.valueOf(bundle.getInt(DISPLAY_ID_KEY)) : null;
            boolean mainWindow = bundle.getBoolean(MAIN_WINDOW_KEY, false);
            boolean multiSession = bundle.getBoolean(MULTI_SESSION_KEY, false);
            SessionCredentials chromeConfig;
            // An IllegalArgumentException from SessionCredentials.fromBundle leaves the
            // credentials null instead of aborting the parse.
            try {
                chromeConfig = SessionCredentials.fromBundle(bundle);
            } catch (IllegalArgumentException ignored) {
                chromeConfig = null;
            }
            ServerBean serverBean = (ServerBean) bundle.getSerializable(SERVER_BEAN_KEY);
            SessionConfig sessionOption = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new SessionLaunchArgs(serverBean, sessionOption, mainWindow, multiSession, displayId, chromeConfig);
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            // Skipped when null, so fromBundle reads the display id back as null rather than 0.
            if (displayId != null) {
                bundle.putInt(DISPLAY_ID_KEY, displayId);
            }
            bundle.putBoolean(MAIN_WINDOW_KEY, mainWindow);
            bundle.putBoolean(MULTI_SESSION_KEY, multiSession);
            if (chromeConfig != null) {
                chromeConfig.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_BEAN_KEY, serverBean);
            bundle.putSerializable(OPTION_KEY, sessionOption);
        }

        /**
         * Value equality over all seven fields, null-tolerant only for displayId and chromeConfig,
         * since the constructor rejects null server beans and configs; onNewIntent relies on it to
         * detect a different session.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final SessionLaunchArgs that = (SessionLaunchArgs) o;
            return sessionId == that.sessionId &&
                    mainWindow == that.mainWindow &&
                    multiSession == that.multiSession &&
                    serverBean.equals(that.serverBean) &&
                    sessionOption.equals(that.sessionOption) &&
                    ObjectsExt.nullSafeEquals(displayId, that.displayId) &&
                    ObjectsExt.nullSafeEquals(chromeConfig, that.chromeConfig);
        }

        @Override
        public int hashCode() {
            // Hashes the same seven fields that equals compares, so equal arguments hash equally.
            return ObjectsExt.deepHashCodeOf(serverBean, sessionOption, sessionId, mainWindow, displayId, multiSession, chromeConfig);
        }
    }

    /**
     * Being static, it reaches the activity only through ctx, so it checks both the action and
     * that ctx is a SessionSingleActivity before finishing and removing the task.
     */
    private static class KnoxExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (Objects.equals(intent.getAction(), knoxExitAction) && ctx instanceof SessionSingleActivity) {
                ((SessionSingleActivity) ctx).finishAndRemoveTask();
            }
        }
    }
}
