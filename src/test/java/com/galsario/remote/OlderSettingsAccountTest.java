package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.fragment.LoginFragment;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.FragmentExperimental;
import com.galsario.remote.preference.FragmentGalsarioAccount;
import com.galsario.remote.preference.FragmentRemoteConnection;
import com.galsario.remote.preference.FragmentTeamList;
import com.galsario.remote.preference.PreferenceSettings;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.RemoteSettings;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.utils.Common;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * The older settings lists (RemoteSettings, PreferenceSettings) and the account page they open, for an account
 * kept signed in: the lists open their pages; the account page shows the sign-in, clears the account's saved
 * computer logins and signs out, which closes the settings with the sign-out result. The account pages of an account
 * in a business team link to its account info page, which lists the team: the tablet settings' page, signed in on the
 * older sign-in screen, and the phone's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OlderSettingsAccountTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @After
    public void forgetTheSignIn() {
        // the older sign-in's agent, the looked-up region and the features are process-wide
        STLoginAgent.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
        LookupRepository.getInstance().cachedResult = null;
        FeatureViewModel.getInstance().reset();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    private static Intent tap(Activity list, int position) {
        ListView entries = list.findViewById(android.R.id.list);
        entries.performItemClick(null, position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void eachOlderSettingsListOpensItsPages() throws Exception {
        ann.signIn();
        for (Class<? extends Activity> screen : new Class[]{RemoteSettings.class, PreferenceSettings.class}) {
            Activity settings = Robolectric.buildActivity(screen).setup().get();
            assertEquals(settings.getString(R.string.menu_settings),
                    ((TextView) settings.findViewById(R.id.title_bar_text)).getText().toString());

            ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult account = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(FragmentGalsarioAccount.class.getName(), account.intent.getComponent().getClassName());
            assertEquals(109, account.requestCode);
            // the general page is the app's settings screen (its graph starts at FragmentGeneral)
            assertEquals(PreferenceViewActivity.class.getName(), tap(settings, 1).getComponent().getClassName());
        }
    }

    @Test
    public void theExperimentalEntryOpensTheExperimentalPage() throws Exception {
        ann.signIn();
        boolean shown = com.galsario.remote.utils.Common.experimentalEnabled;
        com.galsario.remote.utils.Common.experimentalEnabled = true;
        try {
            Activity settings = Robolectric.buildActivity(RemoteSettings.class).setup().get();
            assertEquals(FragmentExperimental.class.getName(), tap(settings, 3).getComponent().getClassName());
        } finally {
            com.galsario.remote.utils.Common.experimentalEnabled = shown;
        }
    }

    @Test
    public void theAccountPageClearsTheSavedLoginsAndSignsOut() throws Exception {
        ann.mainScreen();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        Activity settings = Robolectric.buildActivity(RemoteSettings.class).setup().get();
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        Activity account = StartRunner.launch(opened.intent);
        assertEquals(account.getString(R.string.oobe_loggedin_hit),
                ((TextView) account.findViewById(R.id.log_stat)).getText().toString());

        // clear all: the computer logins saved under the signed-in account go
        String key = app.getAccount().getAccountKey();
        CryptoServerViewModel credentials = new CryptoServerViewModelFactory(app).create(CryptoServerViewModel.class);
        credentials.write(new Credential(key, "office-uuid").setOsAcct("ann").setOsPwd("pc-secret"));
        WebScreens.await(() -> stored(credentials, key) != null);
        account.findViewById(R.id.clearall_osc_link).performClick();
        // the page's dialog as a device makes it (Robolectric's showDialog asks onCreateDialog(int) only)
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        AlertDialog confirm = (AlertDialog) create.invoke(account, 100, null);
        confirm.show();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.idle();
        WebScreens.await(() -> stored(credentials, key) == null);

        // sign out: the app signs out and opens the sign-in; the settings close with the page's result
        account.findViewById(R.id.sign_out_btn).performClick();
        assertTrue(account.isFinishing());
        assertEquals(1, shadowOf(account).getResultCode());
        assertFalse(app.getLoginView().isLoggedIn());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(signIn.getBooleanExtra("AUTO_SIGNIN", true));
        shadowOf(settings).receiveResult(opened.intent, 1, null);
        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultCode());
    }

    @Test
    public void aSignedOutAccountPageOffersReconnectWhichSignsInAgain() throws Exception {
        ann.mainScreen();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.logout(LogoutMode.LOGOUT_AND_CLEAR_PWD);
        Activity account = StartRunner.launch(new Intent(app, FragmentGalsarioAccount.class));
        assertEquals(account.getString(R.string.oobe_notloggedin_hit),
                ((TextView) account.findViewById(R.id.log_stat)).getText().toString());
        assertFalse(account.findViewById(R.id.sign_out_btn).isEnabled());

        account.findViewById(R.id.reconnect_button).performClick();

        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("AUTO_SIGNIN", false));
    }

    @Test
    public void theTabletSettingsShowTheOlderSignInsAccountAndSignOut() throws Exception {
        signInOnTheOlderScreen();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        Activity settings = StartRunner.launch(new Intent(app, com.galsario.remote.preference.pad.PreferenceSettings.class));
        ListView headers = settings.findViewById(android.R.id.list);
        assertEquals(settings.getString(R.string.settings_header_galsario_account),
                ((PreferenceActivity.Header) headers.getAdapter().getItem(0)).getTitle(settings.getResources()).toString());

        // one pane: the header's page takes the place of the list
        headers.performItemClick(null, 0, 0);
        StartRunner.idle();
        assertEquals("ann@example.org", ((TextView) settings.findViewById(R.id.email_text)).getText().toString());
        assertEquals(settings.getString(R.string.oobe_loggedin_hit),
                ((TextView) settings.findViewById(R.id.log_stat)).getText().toString());

        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.sign_out_btn).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(app.getLoginView().isLoggedIn());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(signIn.getBooleanExtra("AUTO_SIGNIN", true));
    }

    @Test
    public void theTabletAccountInfoPageListsTheBusinessTeamOnly() throws Exception {
        ann.signIn();
        ann.web.account("ann@example.org").teams.add("business_team", JsonParser.parseString(
                "{\"name\":\"Ops\",\"time_left\":0,\"user\":{\"role\":\"admin\",\"status\":true}}"));
        ann.web.account("ann@example.org").teams.add("support_team", JsonParser.parseString("{\"name\":\"Desk\"}"));
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        PreferenceActivity settings = (PreferenceActivity) StartRunner.launch(
                new Intent(app, com.galsario.remote.preference.pad.PreferenceSettings.class));

        // the account page's account-info link opens the page by its name
        settings.startPreferencePanel("com.galsario.remote.preference.pad.FragmentAccountInfo", null,
                R.string.settings_header_account_info, null, null, 0);
        StartRunner.settle();
        LinearLayout teams = settings.findViewById(R.id.fragment_accountinfo);
        assertEquals(1, teams.getChildCount());
        assertEquals("Ops", ((TextView) teams.findViewById(R.id.team_name)).getText().toString());
        assertEquals("admin", ((TextView) teams.findViewById(R.id.team_role)).getText().toString());
        // no time left: the team shows as expired whatever the member's status
        assertEquals(settings.getString(R.string.account_info_team_state_expired),
                ((TextView) teams.findViewById(R.id.team_status)).getText().toString());
    }

    @Test
    public void theTabletAccountPageOfABusinessAccountLinksToItsAccountInfo() throws Exception {
        inABusinessTeam("{\"name\":\"Ops\",\"time_left\":100,\"user\":{\"role\":\"admin\",\"status\":true}}");
        signInOnTheOlderScreen();

        Activity settings = StartRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.galsario.remote.preference.pad.PreferenceSettings.class));
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        StartRunner.idle();
        View link = settings.findViewById(R.id.accountifo_link);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        StartRunner.settle();
        LinearLayout teams = settings.findViewById(R.id.fragment_accountinfo);
        assertEquals(1, teams.getChildCount());
        assertEquals("Ops", ((TextView) teams.findViewById(R.id.team_name)).getText().toString());
    }

    @Test
    public void thePhoneAccountPageOfABusinessAccountOpensItsAccountInfo() throws Exception {
        inABusinessTeam("{\"name\":\"Ops\",\"user\":{\"role\":\"admin\",\"status\":true}}");
        ann.mainScreen();
        // as on a device, only the manifest's activities start
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity account = StartRunner.launch(new Intent(RuntimeEnvironment.getApplication(), FragmentGalsarioAccount.class));

        account.findViewById(R.id.accountifo_link).performClick();
        Activity settings = StartRunner.launch(shadowOf(account).getNextStartedActivity());
        ListView teams = settings.findViewById(R.id.TEAM_LIST);
        WebScreens.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 2);
        assertEquals("Ops", ((TextView) teams.getAdapter().getView(1, null, teams).findViewById(R.id.teamItemTeamName)).getText().toString());
    }

    @Test
    public void theTeamListSwitchesTheAccountToTheChosenTeamAndSignsInAgain() throws Exception {
        ann.signIn();
        ann.web.account("ann@example.org").teamOptions.add(JsonParser.parseString(
                "{\"name\":\"Ops\",\"auth_method\":2,\"stb_team_id\":7,\"stb_team_time_left\":100}"));
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity screen = host.setup().get();
        FragmentTeamList page = new FragmentTeamList();
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        RecyclerView teams = page.getView().findViewById(AppResources.Id.list);
        WebScreens.await(() -> teams.getAdapter() != null && teams.getAdapter().getItemCount() == 1);
        teams.measure(0, 0);
        teams.layout(0, 0, 1000, 1000);
        View row = teams.getChildAt(0);
        assertEquals("Ops", ((TextView) row.findViewById(R.id.name)).getText().toString());

        row.performClick();
        StartRunner.idle();
        DialogFragment confirm = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("SWITCH_TEAM");
        assertNotNull("a switch asks first", confirm);
        shadowOf(app).clearNextStartedActivities();
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.idle();

        try {
            // the team's sign-in method is kept, and the app signs in again, to the chosen team
            assertEquals(1, app.getAppPrefs().getAuthMethod());
            Intent signIn = shadowOf(app).getNextStartedActivity();
            assertEquals(PortalActivity.class.getName(), signIn.getComponent().getClassName());
        } finally {
            // the switched account is saved in the app's database, which outlives the test (UserDao's @Delete is insertUser)
            ServerRoomDatabase.EXECUTOR.submit(() -> {
                com.galsario.remote.database.room.UserDao users = ServerRoomDatabase.getInstance(app).getUserDao();
                users.findAllUsers().forEach(users::insertUser);
            }).get();
        }
    }

    @Test
    public void theRemoteConnectionPageOffersTheDeviceSwitchOnATv() throws Exception {
        ann.signIn();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        app.getAppPrefs().getPrefs().edit().putBoolean(app.getString(R.string.pref_key_remote_connection_device), true).commit();
        org.robolectric.android.controller.ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity screen = host.setup().get();
        FragmentRemoteConnection page = new FragmentRemoteConnection();
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();

        // a TV takes connections to itself: its switch shows the kept choice; the phones' option is not offered
        SwitchPreferenceCompat device = page.findPreference(app.getString(R.string.pref_key_remote_connection_device));
        assertTrue(device.isVisible());
        assertTrue(device.isChecked());
        assertFalse(page.findPreference(app.getString(R.string.pref_key_remote_connection_api26)).isVisible());
        assertFalse(page.findPreference(app.getString(R.string.pref_key_remote_connection_hidden)).isVisible());
    }

    @Test
    public void theAccountPageOfABusinessAccountListsItsTeams() throws Exception {
        inABusinessTeam("{\"name\":\"Ops\",\"user\":{\"role\":\"admin\",\"status\":true}}");
        ann.web.account("ann@example.org").teams.add("support_team", JsonParser.parseString("{\"name\":\"Desk\"}"));
        Activity main = ann.mainScreen();
        main.findViewById(R.id.iconLayout).performClick();
        androidx.fragment.app.FragmentActivity settings = (androidx.fragment.app.FragmentActivity) StartRunner.launch(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.team_layout).performClick();
        StartRunner.idle();

        ListView teams = settings.findViewById(R.id.TEAM_LIST);
        WebScreens.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 3);
        // the header row, then the business team before the support team
        View business = teams.getAdapter().getView(1, null, teams);
        assertEquals(settings.getString(R.string.business_team_title), ((TextView) business.findViewById(R.id.teamItemName)).getText().toString());
        assertEquals("Ops", ((TextView) business.findViewById(R.id.teamItemTeamName)).getText().toString());
        assertEquals("admin", ((TextView) business.findViewById(R.id.teamItemRole)).getText().toString());
        View support = teams.getAdapter().getView(2, null, teams);
        assertEquals(settings.getString(R.string.support_team_title), ((TextView) support.findViewById(R.id.teamItemName)).getText().toString());
        assertEquals("ann@example.org", ((TextView) settings.findViewById(R.id.ACCOUNT_ID)).getText().toString());
    }

    /** Signed in on the older sign-in screen, through its agent, which the tablet account page follows. */
    private void signInOnTheOlderScreen() throws Exception {
        StartRunner.launcherIntent();
        WebScreens.lookUp(ann.web, "ann@example.org");
        Common.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SP_KEY_LOGIN_FIRST", false).commit();
        Activity login = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        login.getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        StartRunner.idle();
        ((EditText) login.findViewById(R.id.email_text)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.password_text)).setText("secret");
        StartRunner.idle();
        ann.service = StartRunner.clientService();
        login.findViewById(R.id.sign_in_btn).performClick();
        WebScreens.started(login);
    }

    /** The account in a business team: its features hold the team, and its teams answer this one. */
    private void inABusinessTeam(String team) {
        JsonObject feature = new JsonObject();
        feature.addProperty("code", "business_team");
        ann.web.account("ann@example.org").features.add(feature);
        ann.web.account("ann@example.org").teams.add("business_team", JsonParser.parseString(team));
    }

    private static Credential stored(CryptoServerViewModel credentials, String key) {
        try {
            return ServerRoomDatabase.EXECUTOR.submit(() -> credentials.getByQuery(new BaseQuery(key, "office-uuid"))).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
