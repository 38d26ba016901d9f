package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.FragmentMainAccount;
import com.galsario.remote.preference.FragmentSpecifyIP;
import com.galsario.remote.preference.PreferenceMainSettingsActivity;
import com.galsario.remote.preference.widget.WidgetListPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.slf4j.LoggerFactory;

/**
 * The older main settings screen of the manifest (PreferenceMainSettingsActivity with its general page): it shows
 * the account's sign-in and its switches, opens the account and specify-IP pages, and the switches the app reads
 * take effect and are kept under the keys the app reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainSettingsScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    private static Activity open(boolean showNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferenceMainSettingsActivity.class);
        if (showNotification) intent.putExtra("showNotification", true);
        return StartRunner.launch(intent);
    }

    private static PreferenceFragmentCompat general(Activity settings) {
        return (PreferenceFragmentCompat) ((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentByTag("FragmentMainGeneral");
    }

    private static Fragment shownOver(Activity settings) {
        ((FragmentActivity) settings).getSupportFragmentManager().executePendingTransactions();
        return ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theSettingsShowTheSignedInAccountAndItsSwitches() throws Exception {
        ann.mainScreen();
        Activity settings = open(false);
        PreferenceFragmentCompat page = general(settings);

        assertEquals(settings.getString(R.string.menu_settings),
                ((AppCompatActivity) settings).getSupportActionBar().getTitle().toString());
        assertNotNull(StartRunner.withText(page.getListView(), "Reconnect hint"));
        assertNotNull(StartRunner.withText(page.getListView(), settings.getString(R.string.oobe_loggedin_hit)));
        // development switches wait for the about page's switch; experimental ones stay off
        assertFalse(page.findPreference("KEY_ENABLE_DEBUG").isEnabled());
        assertFalse(page.findPreference("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT").isEnabled());
        assertTrue(page.findPreference(settings.getString(R.string.pref_key_specify_ip)).isEnabled());
    }

    @Test
    public void theAccountAndSpecifyIpEntriesOpenTheirPages() throws Exception {
        ann.signIn();
        Activity settings = open(false);
        general(settings).findPreference(settings.getString(R.string.pref_key_account)).performClick();
        assertTrue(shownOver(settings) instanceof FragmentMainAccount);

        settings = open(false);
        general(settings).findPreference(settings.getString(R.string.pref_key_specify_ip)).performClick();
        assertTrue(shownOver(settings) instanceof FragmentSpecifyIP);

        // a notification opens the settings on the account page
        assertTrue(shownOver(open(true)) instanceof FragmentMainAccount);
    }

    @Test
    public void theDebugAndRunInBackgroundChoicesAreKeptWhereTheAppReadsThem() throws Exception {
        ann.signIn();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.getAppPrefs().setDevelopmentEnabled(true);
        Activity settings = open(false);
        CheckBoxPreference debug = general(settings).findPreference("KEY_ENABLE_DEBUG");
        assertTrue(debug.isEnabled());
        debug.setChecked(false);
        debug.performClick();
        assertEquals(Level.DEBUG, ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel());
        assertTrue(app.getAppPrefs().isDebugEnabled());

        WidgetListPreference background = general(settings).findPreference("SP_KEY_RUN_BACKGROUND");
        background.callChangeListener("-1");
        background.setValue("-1");
        assertEquals("-1", app.getAppPrefs().getRunBackground(app));
        assertEquals("-1", ((WidgetListPreference) general(open(false)).findPreference("SP_KEY_RUN_BACKGROUND")).getValue());
    }

    @Test
    public void theDeveloperBackendSwitchesTheAppsServerAndSignsInAgain() throws Exception {
        ann.signIn();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.getAppPrefs().setDevelopmentEnabled(true);
        Activity settings = open(false);
        CheckBoxPreference backend = general(settings).findPreference("KEY_ENABLE_DEV_BACKEND");

        backend.performClick();

        assertTrue(app.getAppPrefs().isBeQaEnabled());
        assertTrue(settings.isFinishing());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
