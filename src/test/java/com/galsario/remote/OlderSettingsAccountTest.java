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
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.fragment.LoginFragment;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.FragmentExperimental;
import com.galsario.remote.preference.FragmentGalsarioAccount;
import com.galsario.remote.preference.PreferenceSettings;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.preference.RemoteSettings;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.utils.Common;

import java.lang.reflect.Method;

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
 * computer logins and signs out, which closes the settings with the sign-out result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OlderSettingsAccountTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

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
        // the older sign-in screen signs in through its agent, which the tablet account page follows
        StartRunner.launcherIntent();
        WebScreens.lookUp(ann.web, "ann@example.org");
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        Common.getPreferences(app).edit().putBoolean("SP_KEY_LOGIN_FIRST", false).commit();
        Activity login = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        login.getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        StartRunner.idle();
        ((EditText) login.findViewById(R.id.email_text)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.password_text)).setText("secret");
        StartRunner.idle();
        ann.service = StartRunner.clientService();
        login.findViewById(R.id.sign_in_btn).performClick();
        WebScreens.started(login);
        try {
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
        } finally {
            STLoginAgent.getInstance(app).clearInstance();
            LookupRepository.getInstance().cachedResult = null;
        }
    }

    private static Credential stored(CryptoServerViewModel credentials, String key) {
        try {
            return ServerRoomDatabase.EXECUTOR.submit(() -> credentials.getByQuery(new BaseQuery(key, "office-uuid"))).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
