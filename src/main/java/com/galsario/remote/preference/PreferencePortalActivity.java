/*
 * Hosts the preference portal screens: a toolbar layout whose navigation host gets the
 * preference_portal graph. The Up arrow is handled as a back press. User interaction and leaving
 * the app are reported to the app's activity callback when one is set.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.ui.binding.ToolbarBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.ActivityCallback;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ServiceMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencePortalActivity extends BaseActivity implements ServiceMarker {

    private final Logger mLogger = LoggerFactory.getLogger("ST-Main");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarBinding binding = ToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Shows the Up arrow but no home icon.
            actionBar.setDisplayShowHomeEnabled(false);
        }
        // Set in code after setContentView, once the navigation host fragment exists in the
        // layout.
        androidx.navigation.Navigation.findNavController(this, AppResources.Id.nav_host_fragment).setGraph(AppResources.navigation.preference_portal);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the back dispatcher, exactly like a back press.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
            // When the user leaves the activity, for example with Home, the callback is given this
            // activity.
            activityCallback.attachActivity(this);
        }
    }
}
