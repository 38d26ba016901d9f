/*
 * Hosts the preference view screens with a toolbar and a navigation host set to the
 * preference_view graph. It hands a credential listener to the login manager on resume and on
 * pause. When credentials arrive, that listener starts ExitActivity with a logout mode chosen by
 * whether the password must be cleared. User interaction and leaving the app are reported to the
 * app's activity callback when one is set.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.galsario.remote.ActivityCallback;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.ExitActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServiceMarker;
import com.galsario.remote.login.LoginView;

import app.ui.binding.ToolbarBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceViewActivity extends BaseActivity implements ServiceMarker {
    private final Logger mLogger = LoggerFactory.getLogger("ST-Remote");

    public PreferenceViewActivity() {
    }

    private final String initialFragmentTag = "FRAGMENT_GENERAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.trace("");

        // Toolbar
        ToolbarBinding binding = ToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        // Set after setContentView, once the navigation host fragment exists.
        androidx.navigation.Navigation.findNavController(this, AppResources.Id.nav_host_fragment).setGraph(AppResources.navigation.preference_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLogger.trace("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled as a back press.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered with the login manager in both onResume and onPause.
     */
    private LoginView.CredentialListener logoutListener= new LoginView.CredentialListener() {
        @Override
        public void onCredentials(final String account, final boolean needClearPwd) {
            // Posted to the UI thread, so ExitActivity starts there whatever thread calls back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // needClearPwd true logs out and clears the password; false logs out without
                    // automatic login.
                    ExitActivity.start(PreferenceViewActivity.this, account, needClearPwd ?
                            LogoutMode.LOGOUT_AND_CLEAR_PWD :
                            LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                }
            });
        }
    };

    /**
     * While paused, the listener is registered through setCredentialListener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mLogger.trace("");
        ((RemoteApp) getApplicationContext()).getLoginManager().setCredentialListener(logoutListener);
    }

    /**
     * While in front, the same listener is registered through setCredentialCallback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLogger.trace("");
        ((RemoteApp) getApplicationContext()).getLoginManager().setCredentialCallback(logoutListener);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        RemoteApp remoteApp = (RemoteApp) getApplication();
        ActivityCallback activityCallback = remoteApp.getActivityCallback();
        if (activityCallback != null) {
            // Any touch or key reports onDismissed to the callback.
            activityCallback.onDismissed();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mLogger.trace("");
        RemoteApp remoteApp = (RemoteApp) getApplication();
        ActivityCallback activityCallback = remoteApp.getActivityCallback();
        if (activityCallback != null) {
            // When the user leaves the activity, the callback is given this activity.
            activityCallback.attachActivity(this);
        }
    }

}
