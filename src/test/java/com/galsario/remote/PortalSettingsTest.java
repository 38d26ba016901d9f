package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

import java.io.File;
import java.nio.file.Files;

/**
 * The settings the sign-in screen offers in its menu, before any sign-in: the debug switch sets
 * the app's log level; send feedback mails the app's details with its logs.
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

        StartRunner.tap((PreferenceFragmentCompat) shown, settings.getString(R.string.key_enable_debug));

        assertEquals(Level.DEBUG, ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel());
        assertTrue(((RemoteApp) settings.getApplication()).getAppPrefs().isDebugEnabled());
    }

    @Test
    public void theSignInMenusSendFeedbackMailsTheDevicesDetailsWithTheLogs() throws Exception {
        StartRunner.launcherIntent();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.getAppPrefs().setAgreeAppPrivacy(true);
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        File log = new File(app.getLogDirectory(), "remote.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "started".getBytes());
        shadowOf(app).clearNextStartedActivities();

        assertTrue(shadowOf(portal).clickMenuItem(R.id.action_send_feedback));

        Intent[] mail = new Intent[1];
        WebScreens.await(() -> (mail[0] = shadowOf(portal).getNextStartedActivity()) != null);
        Intent send = mail[0];
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));
        // the log folder, packed into one attachment
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachment);
        assertTrue(attachment.toString().endsWith(".zip"));
    }
}
