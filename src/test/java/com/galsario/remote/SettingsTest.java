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
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.chat.preference.PreferenceChatFrag;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.preference.FragmentAbout;
import com.galsario.remote.preference.FragmentAcknowledgement;
import com.galsario.remote.preference.FragmentGeneral;
import com.galsario.remote.preference.FragmentHelp;
import com.galsario.remote.preference.FragmentHints;
import com.galsario.remote.preference.FragmentMainAccount;
import com.galsario.remote.preference.FragmentPrefsWebView;
import com.galsario.remote.preference.FragmentSendLog;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.preference.widget.InterceptSwitchPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.pad.v2.R;
import com.google.android.material.textfield.TextInputLayout;

import common.CommonResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import standin.device.AndroidKeyStoreStandIn;
import standin.device.FingerprintSensorStandIn;
import standin.web.ProxyStandIn;
import standin.web.WebServicesStandIn;

/**
 * The settings screens as the main screen opens them from its drawer (MainActivity.onClick:
 * settings, the account header and about), for an account kept signed in at the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    private WebServicesStandIn web;
    private ServiceController<ClientService> service;
    private RemoteApp app;
    private Activity portal;
    private Activity main;

    private int nightMode;

    /**
     * AppCompat keeps every activity it has seen in a process-wide list and recreates them all on a night-mode
     * switch: on a device that is this app's screens, here it is also the screens other tests left behind.
     */
    private static void forgetOtherScreens() throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetOtherScreens();
        nightMode = AppCompatDelegate.getDefaultNightMode();
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
        // a computer on the main screen, whose detail screen loads through the web client
        web.addComputer("ann@example.org", "Office PC");
        StartRunner.signedIn(web, "ann@example.org", "secret");
        service = StartRunner.clientService();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        portal = StartRunner.launch(StartRunner.launcherIntent());
        main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
    }

    @After
    public void tearDown() throws Exception {
        // the night mode outlives the test (process-wide): back to the one the test found, recreating no screen
        forgetOtherScreens();
        Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        mode.setAccessible(true);
        mode.setInt(null, nightMode);
        StartRunner.destroy(service);
        web.close();
    }

    private Activity fromDrawer(int entry) {
        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(entry));
        return StartRunner.launch(shadowOf(main).getNextStartedActivity());
    }

    private static Fragment shown(Activity activity) {
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theProxySwitchIsAppliedToTheHttpClient() throws Exception {
        // the device's network goes through a proxy that wants credentials the app was not given
        WebScreens.awaitShown(main, "Office PC");
        PreferenceFragmentCompat general = null;
        SwitchPreferenceCompat proxy = null;
        try (ProxyStandIn deviceProxy = new ProxyStandIn("carol", "proxy-pass").start()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(deviceProxy.port()));
            // before the switch, the signed-in web client's requests (the detail screen's) go through it
            computerDetail();
            WebScreens.await(() -> !deviceProxy.authorizations().isEmpty());

            Activity activity = fromDrawer(R.id.settingLayout);
            general = (PreferenceFragmentCompat) shown(activity);
            assertTrue(general instanceof FragmentGeneral);
            proxy = general.findPreference(activity.getString(R.string.key_proxy));
            // on means no proxy
            assertEquals(activity.getString(R.string.no_proxy_title), proxy.getTitle().toString());
            assertFalse(proxy.isChecked());
            assertTrue(app.getHttpClient().getConfig().isEnableProxy());

            StartRunner.tap(general, activity.getString(R.string.key_proxy));
            StartRunner.idle();

            assertTrue(proxy.isChecked());
            assertFalse(app.getAppPrefs().isProxyEnabled());
            assertFalse(app.getHttpClient().getConfig().isEnableProxy());
            // the same client's next requests go without it: the detail screen loads
            int throughProxy = deviceProxy.authorizations().size();
            Activity detail = computerDetail();
            WebScreens.await(() -> detail.findViewById(R.id.deleteAction).isEnabled());
            assertEquals(throughProxy, deviceProxy.authorizations().size());
        } finally {
            // the web clients' proxy setting is process-wide (BraravikContext, the tracker): back on for the next tests
            if (proxy != null && proxy.isChecked()) {
                StartRunner.tap(general, main.getString(R.string.key_proxy));
                StartRunner.idle();
            }
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The detail screen of the main screen's computer, opened by its row's "more" button. */
    private Activity computerDetail() {
        // back from the settings the drawer has closed
        StartRunner.frames(main);
        View title = StartRunner.withText(main.findViewById(AppResources.Id.l9), "Office PC");
        StartRunner.tap(((View) title.getParent()).findViewById(R.id.btn_detail));
        return StartRunner.launch(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void darkModeIsAppliedAfterTheConfirmationAndKeptForTheNextStart() {
        Activity activity = fromDrawer(R.id.settingLayout);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
        StartRunner.tap(general, activity.getString(R.string.key_dark_mode));
        choose(1, "Dark");
        confirmTheDarkMode(general.getParentFragmentManager());
    }

    @Test
    public void theDrawersDarkChoiceIsAppliedAfterTheConfirmation() {
        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(R.id.displayLayout));
        assertTrue(StartRunner.click(main, "Dark"));
        StartRunner.idle();
        confirmTheDarkMode(((FragmentActivity) main).getSupportFragmentManager());
    }

    /** The theme switch asks first; its positive button applies dark mode and keeps it for the next start. */
    private void confirmTheDarkMode(FragmentManager manager) {
        DialogFragment confirm = (DialogFragment) manager.findFragmentByTag("DARK_MODE_DIALOG");
        assertNotNull("a switch of the theme asks first", confirm);
        // the button's click message only: the screens it recreates and the sign-in restart it posts come after
        StartRunner.tap(((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("1", app.getAppPrefs().getCustomValueName());
    }

    @Test
    public void theHelpPagesEmailAndWebsiteOpenTheirAddresses() {
        Activity help = fromDrawer(R.id.helpLayout);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) shown(help);
        StartRunner.tap(page, help.getString(R.string.pref_key_email));
        assertEquals("mailto:support-personal@vendor.example", started(help, Intent.ACTION_SENDTO).getDataString());
        StartRunner.tap(page, help.getString(R.string.pref_key_website));
        assertEquals("http://www.vendor.example", started(help, Intent.ACTION_VIEW).getDataString());
    }

    /** The next screen the activity starts for the action; the screens started before (the main screen's permission request) come first. */
    private static Intent started(Activity activity, String action) {
        Intent[] next = new Intent[1];
        WebScreens.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && action.equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void theDrawersEntriesOpenTheirPagesAndBackLeavesTheSettings() {
        Activity account = fromDrawer(R.id.iconLayout);
        assertTrue(shown(account) instanceof FragmentMainAccount);

        Activity about = fromDrawer(R.id.helpLayout);
        assertTrue(shown(about) instanceof FragmentHelp);
        ((ComponentActivity) about).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void theHelpPagesHintsGoBackToTheHelpListByUp() {
        Activity help = fromDrawer(R.id.helpLayout);
        StartRunner.tap((PreferenceFragmentCompat) shown(help), help.getString(R.string.pref_key_hints));
        assertTrue(shown(help) instanceof FragmentHints);

        // the toolbar's Up returns to the help list, whose back then leaves the screen
        ArrayList<View> up = new ArrayList<>();
        help.findViewById(R.id.toolbar).findViewsWithText(up, help.getString(androidx.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(up.get(0));
        assertFalse(help.isFinishing());
        assertTrue(shown(help) instanceof FragmentHelp);
        ((ComponentActivity) help).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void theAboutPageShowsTheAppAndTheVersionAndOpensThePrivacyPolicy() {
        Activity activity = fromDrawer(R.id.settingLayout);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
        StartRunner.tap(general, activity.getString(R.string.key_security));
        StartRunner.idle();

        PreferenceFragmentCompat about = (PreferenceFragmentCompat) shown(activity);
        assertTrue(about instanceof FragmentAbout);
        androidx.preference.Preference info = about.findPreference(activity.getString(R.string.about_info_key));
        assertEquals("About this app", info.getTitle().toString());
        assertTrue(info.getSummary().toString().startsWith("Remote\n\nReach and control your computers"));
        assertEquals("3.8.0.25", about.findPreference(activity.getString(R.string.version_key)).getSummary().toString());

        StartRunner.tap(about, activity.getString(R.string.privacy_key));
        StartRunner.idle();
        Fragment page = shown(activity);
        assertTrue(page instanceof FragmentPrefsWebView);
        WebView web = page.getView().findViewById(R.id.webview);
        assertEquals("https://www.vendor.example/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAboutPagesAcknowledgementShowsTheBundledPage() throws Exception {
        Activity activity = fromDrawer(R.id.settingLayout);
        StartRunner.tap((PreferenceFragmentCompat) shown(activity), activity.getString(R.string.key_security));
        StartRunner.idle();
        StartRunner.tap((PreferenceFragmentCompat) shown(activity), activity.getString(R.string.acknowledgement_key));
        StartRunner.idle();

        Fragment page = shown(activity);
        assertTrue(page instanceof FragmentAcknowledgement);
        WebView web = page.getView().findViewById(R.id.webview);
        // the page's address names the app's own raw resource, which the page's client serves
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("text/html", response.getMimeType());
        assertTrue("it names a library the app ships", new String(response.getData().readAllBytes(), "UTF-8").contains("OkHttp"));
    }

    @Test
    public void theHelpPagesSendLogMailsTheAppsLogs() {
        Activity help = fromDrawer(R.id.helpLayout);
        StartRunner.tap((PreferenceFragmentCompat) shown(help), help.getString(R.string.pref_key_upload_log));
        StartRunner.idle();
        Fragment sendLog = shown(help);
        assertTrue(sendLog instanceof FragmentSendLog);

        StartRunner.tap(sendLog.getView().findViewById(R.id.sendDebugLogEmail));
        // the screens started before (the main screen's permission request) come first
        Intent[] mail = new Intent[1];
        WebScreens.await(() -> (mail[0] = shadowOf(help).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(mail[0].getAction()));
        // the app's log folder, packed into one attachment
        Uri attachment = mail[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachment);
        assertTrue(attachment.toString().endsWith(".zip"));
    }

    @Test
    public void theHelpPagesSendLogUploadsTheLogsAndShowsTheirId() {
        Activity help = fromDrawer(R.id.helpLayout);
        StartRunner.tap((PreferenceFragmentCompat) shown(help), help.getString(R.string.pref_key_upload_log));
        StartRunner.idle();
        View page = shown(help).getView();

        StartRunner.tap(page.findViewById(R.id.sendDebugLog));

        WebServicesStandIn.Account ann = web.account("ann@example.org");
        WebScreens.await(() -> !ann.logUploadResults.isEmpty());
        String logId = ann.logUploadResults.keySet().iterator().next();
        assertEquals("the upload is reported done", "1", ann.logUploadResults.get(logId));
        assertTrue(new String(ann.uploadedLogs.get(logId), StandardCharsets.UTF_8).contains(logId + ".zip"));
        WebScreens.await(() -> logId.equals(((TextView) page.findViewById(R.id.successId)).getText().toString()));
    }

    /** The sign-in ended while the help page was open: its Send logs closes the screen for the sign-in instead of failing. */
    @Test
    public void theHelpPagesSendLogWithoutTheAccountAnyMoreClosesForTheSignIn() {
        Activity help = fromDrawer(R.id.helpLayout);
        app.getLoginSession().clear();
        StartRunner.tap((PreferenceFragmentCompat) shown(help), help.getString(R.string.pref_key_upload_log));
        StartRunner.idle();
        assertTrue(help.isFinishing());
    }

    @Test
    public void theMainMenusFeedbackMailsTheDiagnosticReport() {
        StartRunner.idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue("the main screen's menu offers it", menu.performIdentifierAction(R.id.menu_feedback, 0));

        Intent[] mail = new Intent[1];
        WebScreens.await(() -> (mail[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(mail[0].getAction()));
        assertEquals("support-personal@vendor.example", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
    }

    /** A device destroys the screens that finished. */
    private static void destroyed(Activity... screens) {
        android.app.Instrumentation device = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        for (Activity screen : screens) {
            device.callActivityOnPause(screen);
            device.callActivityOnStop(screen);
            device.callActivityOnDestroy(screen);
        }
    }

    /**
     * Not kept signed in (the app keeps the e-mail), the app is closed and started anew: its start opens the fingerprint
     * prompt.
     */
    private Activity newStartWithTheLockOn() throws Exception {
        lockOnAtSignIn(false);
        back(main);
        destroyed(portal, main);
        Activity start = StartRunner.launch(StartRunner.launcherIntent());
        WebScreens.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return start;
    }

    /**
     * On a device with a fingerprint enrolled, the user leaves the app by back and starts it again; signed in by the
     * form (kept signed in or not), the app offers the fingerprint: its Enroll opens the settings at the lock, which
     * asks for a finger. A rejected one leaves the lock off, an accepted one turns it on; back from the settings, the
     * start goes on to the main screen.
     */
    private void lockOnAtSignIn(boolean staySignedIn) {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class)))
                .setCanAuthenticate(true);
        back(main);
        destroyed(portal, main);
        portal = StartRunner.launch(StartRunner.launcherIntent());
        if (!staySignedIn) {
            StartRunner.tap(portal.findViewById(R.id.stay_login_chkbox));
        }
        WebScreens.signIn(portal, "ann@example.org", "secret");
        WebScreens.awaitShown(portal, "button: [Enroll]");
        assertTrue(StartRunner.click(portal, "Enroll"));
        Intent open = shadowOf(portal).getNextStartedActivity();
        Activity settings = StartRunner.launch(open);
        InterceptSwitchPreference lock = ((PreferenceFragmentCompat) shown(settings))
                .findPreference(settings.getString(R.string.pref_key_fingerprint_lock));
        assertNotNull("Enroll asks for the fingerprint", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        StartRunner.idle();
        assertFalse("a rejected fingerprint leaves it off", lock.isChecked());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        StartRunner.idle();
        assertTrue(lock.isChecked());
        back(settings);
        destroyed(settings);
        shadowOf(portal).receiveResult(open, Activity.RESULT_CANCELED, null);
        main = StartRunner.launch(started(portal, Intent.ACTION_MAIN));
    }

    @Test
    public void theFingerprintLockTurnsOnForAnAcceptedFingerprintOnlyIsKeptAndTurnsOffAgain() throws Exception {
        // an account whose policy locks a screen idle for a minute
        web.account("ann@example.org").idleLogout = 60;
        lockOnAtSignIn(true);
        // the idle lock asks for the fingerprint (account.xml) instead of signing out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(StartRunner.click(main, main.getString(CommonResources.CommonStrings.ok)));
        WebScreens.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DialogFingerprint"));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        StartRunner.idle();
        assertNotNull("still signed in", app.getAccount());

        // a new settings screen shows it on; a tap on the row and the fingerprint turn it off
        String key = main.getString(R.string.pref_key_fingerprint_lock);
        Activity again = fromDrawer(R.id.settingLayout);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(again);
        assertTrue(((InterceptSwitchPreference) general.findPreference(key)).isChecked());
        StartRunner.tap(general, key);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        StartRunner.idle();
        assertFalse(((InterceptSwitchPreference) general.findPreference(key)).isChecked());
        assertFalse(new UserPrefs(app, app.getAccount()).isLegacyModeEnabled());
    }

    @Test
    @Config(shadows = FingerprintSensorStandIn.class)
    public void withTheLockOnANewStartSignsInByAnAcceptedFingerprint() throws Exception {
        // the device's key store keeps the lock's key, with which the password is kept encrypted
        AndroidKeyStoreStandIn.install();
        try {
            // a new start asks for the fingerprint (account.xml); a rejected finger leaves the user there
            Activity start = newStartWithTheLockOn();
            ShadowBiometricPrompt.failCurrentSessionOnce();
            StartRunner.idle();
            assertNotNull(((FragmentActivity) start).getSupportFragmentManager().findFragmentByTag("DialogFingerprint"));
            assertNull("not signed in", app.getAccount());
            // an accepted one signs the account in
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            Activity signedIn = StartRunner.launch(WebScreens.mainScreen(start));
            WebScreens.awaitShown(signedIn, "Office PC");
            assertEquals("ann@example.org", app.getAccount().accountId);
        } finally {
            AndroidKeyStoreStandIn.uninstall();
        }
    }

    @Test
    @Config(shadows = FingerprintSensorStandIn.class)
    public void withTheLockOnMoreOptionsSignsInByAnAcceptedFingerprint() throws Exception {
        AndroidKeyStoreStandIn.install();
        try {
            // at a new start the user cancels the prompt and chooses the password on its sheet
            Activity start = newStartWithTheLockOn();
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                    android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
            StartRunner.idle();
            assertTrue(StartRunner.click(start, start.getString(R.string.fingerprint_sign_in_with_password)));
            StartRunner.idle();
            // More options offers the fingerprint, whose sheet asks for it again
            assertTrue(StartRunner.click(start, start.getString(R.string.login_more)));
            StartRunner.idle();
            assertTrue(StartRunner.click(start, start.getString(R.string.login_more_fingerprint)));
            WebScreens.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            Activity signedIn = StartRunner.launch(WebScreens.mainScreen(start));
            WebScreens.awaitShown(signedIn, "Office PC");
            assertEquals("ann@example.org", app.getAccount().accountId);
        } finally {
            AndroidKeyStoreStandIn.uninstall();
        }
    }

    private static void back(Activity activity) {
        ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        StartRunner.idle();
    }

    @Test
    public void theUserNameAboutAndHelpRowsOpenTheirPages() {
        Activity activity = fromDrawer(R.id.settingLayout);
        int[] rows = {R.string.key_user_name, R.string.key_security, R.string.key_account};
        String[] titles = {null, "About", "Help"};
        Class<?>[] pages = {FragmentMainAccount.class, FragmentAbout.class, FragmentHelp.class};
        for (int i = 0; i < rows.length; i++) {
            PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
            if (titles[i] != null) {
                assertEquals(titles[i], general.findPreference(activity.getString(rows[i])).getTitle().toString());
            }
            StartRunner.tap(general, activity.getString(rows[i]));
            StartRunner.idle();
            assertTrue(activity.getString(rows[i]), pages[i].isInstance(shown(activity)));
            back(activity);
            assertTrue(shown(activity) instanceof FragmentGeneral);
        }
    }

    @Test
    public void theSupportGroupsChatOpensTheChatSettings() {
        Activity activity = fromDrawer(R.id.settingLayout);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
        // the rows whose pages the project doesn't hold are not offered
        assertNull(general.findPreference(activity.getString(R.string.key_api_test)));
        assertNull(general.findPreference(activity.getString(R.string.key_audit)));
        StartRunner.tap(general, activity.getString(R.string.key_chat));
        StartRunner.idle();
        assertTrue(shown(activity) instanceof PreferenceChatFrag);
    }

    @Test
    public void theUsbWhiteListTakesOnlyAValidList() {
        Activity activity = fromDrawer(R.id.settingLayout);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);
        StartRunner.tap(general, activity.getString(R.string.key_usb_white_list));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((DialogFragment) general.getChildFragmentManager()
                .findFragmentByTag("UsbWhiteListDialogFragment")).getDialog();
        TextInputLayout field = dialog.findViewById(R.id.edittext);

        field.getEditText().setText("usb 1");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(activity.getString(R.string.usb_whitelist_invalid), String.valueOf(field.getError()));
        field.getEditText().setText("0x12340xabcd;");
        StartRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0x12340xabcd;", app.getAppPrefs().getOption36());
    }

    /** A user's tap on the row of the list that a settings row opens. */
    private static void choose(int row, String label) {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(label, ((TextView) choices.getChildAt(row)).getText().toString());
        SessionScreenCase.tap(choices.getChildAt(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theBackgroundTimeIsKeptWhereTheClientServiceReadsIt() {
        Activity activity = fromDrawer(R.id.settingLayout);
        StartRunner.tap((PreferenceFragmentCompat) shown(activity), activity.getString(R.string.key_run_background));
        choose(2, "5 minutes");
        assertEquals("300", app.getAppPrefs().getRunBackgroundFileValue());
    }

    @Test
    public void theUpdateCheckIntervalIsChosenFromItsList() {
        Activity activity = fromDrawer(R.id.settingLayout);
        StartRunner.tap((PreferenceFragmentCompat) shown(activity), activity.getString(R.string.key_update_interval));
        choose(0, "Every hour");
        assertEquals(60, app.getAppPrefs().getResolutionFromIndex());
    }

    /** The time-limit dialog that the row opens: its rule above the field, its unit after it, and OK keeps the value. */
    private static AlertDialog timeLimit(PreferenceFragmentCompat general, int row, String tag, int rule, int unit) {
        StartRunner.tap(general, general.getString(row));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) general.getParentFragmentManager().findFragmentByTag(tag)).getDialog();
        assertEquals(general.getString(rule), ((TextView) dialog.findViewById(R.id.time_limit_hints)).getText().toString());
        assertEquals(general.getString(unit), ((TextView) dialog.findViewById(R.id.unit)).getText().toString());
        assertFalse("no second, empty field", dialog.findViewById(R.id.time_price_change_edit).isShown());
        return dialog;
    }

    @Test
    public void theDeveloperOptionsTimeLimitsSayWhatTheyTake() {
        Activity activity = fromDrawer(R.id.settingLayout);
        assertFalse(((PreferenceFragmentCompat) shown(activity)).findPreference(activity.getString(R.string.key_development_group)).isShown());
        // twenty quick taps on About's version turn the developer options on
        StartRunner.tap((PreferenceFragmentCompat) shown(activity), activity.getString(R.string.key_security));
        StartRunner.idle();
        for (int i = 0; i < 20; i++) {
            StartRunner.tap((PreferenceFragmentCompat) shown(activity), activity.getString(R.string.version_key));
        }
        back(activity);
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) shown(activity);

        AlertDialog connect = timeLimit(general, R.string.key_braravik_time_limit, "DialogFragmentBraravikTimeLimit",
                R.string.settings_connect_timeout_hint, R.string.settings_milliseconds);
        ((EditText) connect.findViewById(R.id.time_limit_edit)).setText("30000");
        StartRunner.tap(connect.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(30000, app.getAppPrefs().getConnectTimeout());

        AlertDialog quic = timeLimit(general, R.string.key_quic_time_limit, "DialogFragmentQuicTimeLimit",
                R.string.settings_quic_timeout_hint, R.string.settings_seconds);
        EditText seconds = quic.findViewById(R.id.time_limit_edit);
        seconds.setText("121");
        assertFalse("past 120 seconds", quic.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        seconds.setText("10");
        StartRunner.tap(quic.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(10, app.getAppPrefs().getTimeoutSeconds());
    }

    private static Credential stored(CryptoServerViewModel credentials, String key, String uuid) throws Exception {
        return ServerRoomDatabase.EXECUTOR.submit(() -> credentials.getByQuery(new BaseQuery(key, uuid))).get();
    }

    @Test
    public void theAccountPageClearsTheAccountsSavedComputerLogins() throws Exception {
        String key = app.getAccount().getAccountKey();
        CryptoServerViewModel credentials = new ViewModelProvider((FragmentActivity) main,
                new CryptoServerViewModelFactory(main)).get(CryptoServerViewModel.class);
        credentials.write(new Credential(key, "office-uuid").setOsAcct("ann").setOsPwd("pc-secret"));
        credentials.write(new Credential(key, "home-uuid").setOsAcct("ann").setOsPwd("home-secret"));
        WebScreens.await(() -> {
            try {
                return stored(credentials, key, "home-uuid") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        Activity account = fromDrawer(R.id.iconLayout);
        StartRunner.tap(account.findViewById(R.id.clearall_osc_link));
        DialogFragment confirm = (DialogFragment) shown(account).getParentFragmentManager()
                .findFragmentByTag("ClearCredentialsDialogTag");
        assertNotNull("the page asks before it clears", confirm);
        StartRunner.tap(((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        WebScreens.await(() -> {
            try {
                return stored(credentials, key, "office-uuid") == null && stored(credentials, key, "home-uuid") == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
