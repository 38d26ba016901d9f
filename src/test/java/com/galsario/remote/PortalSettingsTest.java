package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.FragmentAbout;
import com.galsario.remote.preference.FragmentAcknowledgement;
import com.galsario.remote.preference.FragmentHelp;
import com.galsario.remote.preference.FragmentPortalGeneral;
import com.galsario.remote.preference.FragmentPrefsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The settings the sign-in screen offers in its menu, before any sign-in: the debug switch sets
 * the app's log level; send feedback mails the app's details with its logs; its settings' rows and
 * pages, and Help with your account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PortalSettingsTest {

    /** The sign-in screen, before any sign-in. */
    private static Activity portal() {
        StartRunner.launcherIntent();
        ((RemoteApp) RuntimeEnvironment.getApplication()).getAppPrefs().setAgreeAppPrivacy(true);
        return StartRunner.launch(StartRunner.launcherIntent());
    }

    /** Its menu's Settings. */
    private static Activity settings() {
        Activity portal = portal();
        menu(portal, R.string.settings);
        return StartRunner.launch(shadowOf(portal).getNextStartedActivity());
    }

    /** The row of the sign-in screen's menu with this title: the toolbar's overflow button, then the row, tapped. */
    static void menu(Activity portal, int title) {
        ArrayList<View> overflow = new ArrayList<>();
        portal.findViewById(R.id.toolbar).findViewsWithText(overflow,
                portal.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(overflow.get(0));
        View row = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (row == null) row = StartRunner.withText(root, portal.getString(title));
        }
        SessionScreenCase.tap(row);
        // the list takes the tap once the row's pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Fragment shown(Activity settings) {
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A tap on the shown page's row with this key. */
    private static void tap(Activity settings, int key) {
        StartRunner.tap((PreferenceFragmentCompat) shown(settings), settings.getString(key));
    }

    private static void back(Activity activity) {
        ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        StartRunner.idle();
    }

    @Test
    public void theSignInMenusSettingsTurnDebugLoggingOn() {
        Activity settings = settings();
        Fragment shown = shown(settings);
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

        menu(portal, R.string.portal_menu_send_feedback);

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

    @Test
    public void theSettingsHelpRowOpensTheHelpPage() {
        Activity settings = settings();
        assertEquals("Help", ((PreferenceFragmentCompat) shown(settings)).findPreference(settings.getString(R.string.key_navigate_primary)).getTitle().toString());
        tap(settings, R.string.key_navigate_primary);
        assertTrue(shown(settings) instanceof FragmentHelp);
    }

    @Test
    public void theSettingsAboutOpensItsAcknowledgementAndPrivacyPages() {
        Activity settings = settings();
        tap(settings, R.string.key_navigate_secondary);
        assertTrue(shown(settings) instanceof FragmentAbout);
        tap(settings, R.string.acknowledgement_key);
        assertTrue(shown(settings) instanceof FragmentAcknowledgement);
        back(settings);
        tap(settings, R.string.privacy_key);
        assertTrue(shown(settings) instanceof FragmentPrefsWebView);
    }

    @Test
    public void allowingUntrustedCertificatesIsKeptWhereTheSignInReadsIt() {
        Activity settings = settings();
        tap(settings, R.string.key_saved_flag);
        assertTrue(((RemoteApp) settings.getApplication()).getAppPrefs().isSavedFlag());
    }

    @Test
    public void theUpdateIntervalIsKeptWhereTheStartReadsIt() {
        Activity settings = settings();
        tap(settings, R.string.key_update_interval);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Every hour", ((TextView) choices.getChildAt(0)).getText().toString());
        SessionScreenCase.tap(choices.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(60, ((RemoteApp) settings.getApplication()).getAppPrefs().getResolutionFromIndex());
    }

    @Test
    public void darkModeIsUnderAppearanceAndTheDeveloperOptionsShowOnlyInDevelopmentMode() {
        Activity settings = settings();
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(settings);
        assertEquals(settings.getString(R.string.key_dark_mode_category),
                general.findPreference(settings.getString(R.string.key_dark_mode)).getParent().getKey());
        assertFalse(general.findPreference(settings.getString(R.string.key_use_developer_backend)).isShown());
        // twenty quick taps on About's version turn development mode on
        tap(settings, R.string.key_navigate_secondary);
        for (int i = 0; i < 20; i++) {
            tap(settings, R.string.version_key);
        }
        back(settings);
        general = (PreferenceFragmentCompat) shown(settings);
        assertTrue(general.findPreference(settings.getString(R.string.key_use_developer_backend)).isShown());

        // the price-change time says what it takes, in one field
        StartRunner.tap(general, settings.getString(R.string.key_price_change_time));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) general.getChildFragmentManager()
                .findFragmentByTag("DialogFragmentPriceChangeTime")).getDialog();
        assertEquals(settings.getString(R.string.price_change_time_hint), ((TextView) dialog.findViewById(R.id.time_limit_hints)).getText().toString());
        assertEquals(settings.getString(R.string.settings_milliseconds), ((TextView) dialog.findViewById(R.id.unit)).getText().toString());
        assertFalse(dialog.findViewById(R.id.time_limit_edit).isShown());
        ((EditText) dialog.findViewById(R.id.time_price_change_edit)).setText("1800000000000");
        StartRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1800000000000L, ((RemoteApp) settings.getApplication()).getAppPrefs().getTimeoutValue());
    }

    @Test
    public void theSignInMenusAccountHelpShowsItsHelp() {
        Activity portal = portal();
        menu(portal, R.string.portal_menu_account_help);
        View help = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartRunner.withText(help, portal.getString(R.string.account_help_sign_in_message)).isShown());
        assertNull(StartRunner.withText(help, portal.getString(R.string.session_menu_platform)));
    }
}
