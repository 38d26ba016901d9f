/*
 * Follows the activity lifecycle to know which activity is resumed and which activity classes are
 * alive, and uses that to react to events from the LoginView. The resumed activity is held by a
 * weak reference that is set on resume and cleared on pause. Its runOnUiThread is used to start
 * the exit screen on credential or text events, or to restart login on a port event. On each
 * resume and pause, the same three listener objects are handed to the LoginView, through different
 * methods for each event. Created activities are recorded by hash code and dropped when destroyed.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.login.LoginView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LogoutActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared with ExitOnLogoutCallback, which logs through it.
     */
    static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Maps each live activity's hashCode to its class; entries are added on create and removed on
     * destroy, so the map shows which activities exist, not their order.
     */
    private final HashMap<Integer, Class> activityStack = new HashMap<Integer, Class>();
    private final LoginView loginDataManager;
    private WeakReference<Activity> currentActivityRef;
    /**
     * Chooses the exit mode from clearPwd: true gives LOGOUT_AND_CLEAR_PWD, false gives
     * LOGOUT_AND_NO_AUTO_LOGIN.
     */
    private final LoginView.CredentialListener logoutListener = new LoginView.CredentialListener() {
        @Override
        public void onCredentials(final String message, final boolean clearPwd) {
            if (LogoutActivityTracker.this.getCurrentActivity() != null) {
                LogoutActivityTracker.this.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExitActivity.start(LogoutActivityTracker.this.getCurrentActivity(), message, clearPwd ? LogoutMode.LOGOUT_AND_CLEAR_PWD : LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                    }
                });
            } else {
                logger.warn("current activity is null");
            }
        }
    };
    /**
     * Created once, so each resume registers the same instance.
     */
    private final LoginView.TextListener activityCallback = new ExitOnLogoutCallback(this);

    private final LoginView.PortListener sessionExpiredListener;

    public LogoutActivityTracker(@NonNull LoginView loginDataManager) {
        // Rejects null despite @NonNull, since the annotation alone does not stop a null at run
        // time.
        if (loginDataManager == null) {
            throw new IllegalArgumentException("login data manager is null!");
        }
        this.loginDataManager = loginDataManager;
        this.sessionExpiredListener = new SessionExpiredCallback(loginDataManager);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    /**
     * True only when neither PortalActivity nor MainActivity has a live instance.
     */
    public boolean isNoMainActivityInStack() {
        boolean isPortalActivityInStack = isActivityInStack(PortalActivity.class);
        boolean isMainActivityInStack = isActivityInStack(MainActivity.class);
        logger.trace("isPortalActivityInStack:{}, isMainActivityInStack:{}",isPortalActivityInStack,isMainActivityInStack);
        return !isPortalActivityInStack && !isMainActivityInStack;
    }

    /**
     * containsValue scans every entry, so the cost grows with the number of live activities.
     */
    public boolean isActivityInStack(Class activityCls) {
        return activityStack.containsValue(activityCls);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        final Class activityCls = activity.getClass();
        activityStack.put(activity.hashCode(), activityCls);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
        loginDataManager.setCredentialCallback(logoutListener);
        loginDataManager.setPortListener(sessionExpiredListener);
        loginDataManager.setTextListener(activityCallback);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause, so callbacks arriving between activities log a warning instead of
        // using a paused activity.
        currentActivityRef = null;
        loginDataManager.setCredentialListener(logoutListener);
        loginDataManager.setPortListenerRegistration(sessionExpiredListener);
        loginDataManager.addTextListener(activityCallback);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity.hashCode());
    }

    /**
     * On a port event, it works on the UI thread: it passes the port to setMode, asks RemoteApp to
     * start login with LOGOUT_AND_AUTO_LOGIN, and shows the relogin toast. The activity's
     * application context must be a RemoteApp, or the cast fails.
     */
    private class SessionExpiredCallback implements LoginView.PortListener {

        private final LoginView loginDataManager;

        public SessionExpiredCallback(LoginView loginDataManager) {
            this.loginDataManager = loginDataManager;
        }

        @Override
        public void onPort(final int port) {
            final Activity activity = LogoutActivityTracker.this.getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginDataManager.setMode(port);
                        ((RemoteApp) activity.getApplicationContext())
                                .startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);

                        Toast.makeText(activity, AppResources.StringIds.relogin_toast, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                logger.warn("current activity is null");
            }
        }
    }
}
