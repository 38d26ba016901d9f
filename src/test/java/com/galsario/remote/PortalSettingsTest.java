package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.FragmentPortalGeneral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.slf4j.LoggerFactory;

/**
 * The settings the sign-in screen offers in its menu, before any sign-in: the debug switch sets
 * the app's log level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PortalSettingsTest {

    @Test
    public void theSignInMenusSettingsTurnDebugLoggingOn() {
        StartRunner.launcherIntent();
        ((RemoteApp) RuntimeEnvironment.getApplication()).getAppPrefs().setAgreeAppPrivacy(true);
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        assertTrue(shadowOf(portal).clickMenuItem(R.id.action_settings));
        Activity settings = StartRunner.launch(shadowOf(portal).getNextStartedActivity());

        NavHostFragment host = (NavHostFragment) ((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof FragmentPortalGeneral);
        SwitchPreferenceCompat debug = ((PreferenceFragmentCompat) shown).findPreference(settings.getString(R.string.key_enable_debug));
        debug.setChecked(false);

        debug.performClick();

        assertEquals(Level.DEBUG, ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel());
        assertTrue(((RemoteApp) settings.getApplication()).getAppPrefs().isDebugEnabled());
    }
}
