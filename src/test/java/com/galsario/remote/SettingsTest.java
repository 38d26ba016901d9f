package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.preference.FragmentGeneral;
import com.galsario.remote.preference.FragmentMainAccount;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.pad.v2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the main screen opens it (MainActivity.openPreferences: the settings
 * activity with the drawer's code), for a signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    private WebServicesStandIn web;
    private RemoteApp app;

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        StartRunner.signedIn(web, "ann@example.org", "secret");
        app = (RemoteApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        web.close();
    }

    private static Activity openPreferences(int code) {
        Intent prefs = new Intent(RuntimeEnvironment.getApplication(), PreferenceViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_KEY_PREFS_CODE", code);
        return StartRunner.launch(prefs.putExtras(bundle));
    }

    private static Fragment shown(Activity activity) {
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theProxySwitchIsAppliedToTheHttpClient() {
        Activity activity = openPreferences(FragmentGeneral.PREFS_CODE_NONE);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
        assertTrue(general instanceof FragmentGeneral);
        SwitchPreferenceCompat proxy = general.findPreference(activity.getString(R.string.key_proxy));
        assertFalse(proxy.isChecked());
        assertTrue(app.getHttpClient().getConfig().isEnableProxy());

        proxy.performClick();
        StartRunner.idle();

        assertTrue(proxy.isChecked());
        assertFalse(app.getAppPrefs().isProxyEnabled());
        assertFalse(app.getHttpClient().getConfig().isEnableProxy());
    }

    @Test
    public void darkModeIsAppliedAfterTheConfirmationAndKeptForTheNextStart() {
        Activity activity = openPreferences(FragmentGeneral.PREFS_CODE_NONE);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
        WidgetListPreference darkMode = general.findPreference(activity.getString(R.string.key_dark_mode));

        assertTrue(darkMode.callChangeListener("1"));
        darkMode.setValue("1");
        StartRunner.idle();
        DialogFragment confirm = (DialogFragment) general.getParentFragmentManager().findFragmentByTag("DARK_MODE_DIALOG");
        assertNotNull("a switch of the theme asks first", confirm);
        // the button's click message only (the sign-in restart it posts comes after)
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("1", app.getAppPrefs().getCustomValueName());
    }

    @Test
    public void theDrawersAccountEntryOpensTheAccountPage() {
        Activity activity = openPreferences(FragmentGeneral.PREFS_CODE_SERVER_ACCESS);
        assertTrue(shown(activity) instanceof FragmentMainAccount);
    }
}
