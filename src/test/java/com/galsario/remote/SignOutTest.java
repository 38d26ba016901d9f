package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.pad.v2.R;

import common.CommonResources;

import java.time.Duration;
import java.util.List;

import com.google.gson.JsonParser;

import standin.web.WebServicesStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Sign out: drawer -> account page -> sign-out button -> confirmation; the app forgets the
 * signed-in account and the portal shows the sign-in form again. Also the other ways out of an
 * account: the account chooser's "add account" row, and the idle-timeout lock of the account's
 * policy. The account page's team row lists the account's teams.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class SignOutTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    private Activity mainScreen(int idleLogout) throws Exception {
        ann.web.account("ann@example.org").idleLogout = idleLogout;
        return ann.mainScreen();
    }

    /** The sign-in screen the app starts after it left the account. */
    private static Activity signInScreen(RemoteApp app) {
        // the portal's start may come after other screens' (the exit screen's own start among them)
        Intent[] next = new Intent[1];
        WebScreens.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && PortalActivity.class.getName().equals(next[0].getComponent().getClassName()));
        Activity signIn = StartRunner.launch(next[0]);
        WebScreens.await(() -> signIn.findViewById(R.id.pwd_edit) != null);
        return signIn;
    }

    @Test
    public void signingOutReturnsToTheSignInScreen() throws Exception {
        Activity main = mainScreen(0);
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.getAccount());

        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(R.id.iconLayout));
        Activity account = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        StartRunner.tap(account.findViewById(R.id.sign_out_btn));
        // the account page shows its dialogs in its own (the navigation host's) fragment manager
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) account).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        DialogFragment confirm = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("LogoutDialogFragment");
        StartRunner.tap(((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertNull(app.getAccount());
        Activity signIn = signInScreen(app);
        // the form asks for the password again and nothing signs in on its own
        assertEquals("", ((EditText) signIn.findViewById(R.id.pwd_edit)).getText().toString());
        for (Intent next; (next = shadowOf(signIn).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void theAccountPagesTeamRowListsTheAccountsTeams() throws Exception {
        // an account in a business team (the features answer's business_team licence) and a support team
        WebServicesStandIn.Account account = ann.web.account("ann@example.org");
        account.features.add(JsonParser.parseString("{\"code\":\"business_team\"}"));
        account.teams.add("business_team", JsonParser.parseString("{\"name\":\"Ops\",\"user\":{\"role\":\"admin\",\"status\":true}}"));
        account.teams.add("support_team", JsonParser.parseString("{\"name\":\"Desk\"}"));
        Activity main = mainScreen(0);
        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(R.id.iconLayout));
        Activity page = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        StartRunner.tap(page.findViewById(R.id.team_layout));
        // the team list: the account, then the business team before the support team
        WebScreens.awaitShown(page, "Ops");
        List<String> shown = StartRunner.describe(page.findViewById(R.id.TEAM_LIST));
        assertTrue(shown.toString(), shown.contains("text: ann@example.org"));
        int business = shown.indexOf("text: " + page.getString(R.string.business_team_title));
        assertTrue(shown.toString(), business >= 0 && shown.indexOf("text: " + page.getString(R.string.support_team_title)) > business);
    }

    /** The account chooser of the main screen's drawer. */
    private static DialogFragment accounts(Activity main) {
        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(AppResources.Id.drawer_account));
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("SwitchAccountDialog");
    }

    @Test
    public void addAccountInTheAccountChooserOpensAnEmptySignInForm() throws Exception {
        Activity main = mainScreen(0);
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        StartRunner.openDrawer(main);
        StartRunner.tap(main.findViewById(AppResources.Id.drawer_account));
        DialogFragment accounts = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("SwitchAccountDialog");
        View add = accounts.getDialog().findViewById(AppResources.Id.j0);
        assertTrue(String.join("\n", StartRunner.describe(add)).contains("Add account"));
        StartRunner.tap(add);

        assertNull(app.getAccount());
        Activity signIn = signInScreen(app);
        assertEquals("", ((EditText) signIn.findViewById(R.id.email_edit)).getText().toString());
    }

    @Test
    public void anIdleMainScreenLocksAndSignsOut() throws Exception {
        Activity main = mainScreen(60);
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(WebScreens.shows(main, main.getString(AppResources.StringIds.idle_timeout_title)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        WebScreens.awaitShown(main, main.getString(AppResources.StringIds.idle_timeout_title));
        StartRunner.click(main, main.getString(CommonResources.CommonStrings.ok));
        StartRunner.idle();

        assertNull(app.getAccount());
        Activity signIn = signInScreen(app);
        assertEquals("", ((EditText) signIn.findViewById(R.id.pwd_edit)).getText().toString());
    }

    @Test
    public void aSignOutByTheServiceAsksToSignInAgain() throws Exception {
        // signed in through the form: the sign-in hands the service's commands to the app
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebScreens.await(() -> main.findViewById(AppResources.Id.W9) != null);
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        ann.web.account("ann@example.org").signedOutBy = "An administrator signed you out";
        // the list's refresh button (a foreground refresh waits out 15 s since the last one): the
        // service's reply carries its force_logoff command
        StartRunner.tap(main.findViewById(AppResources.Id.W9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Intent[] next = new Intent[1];
        WebScreens.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && ExitActivity.class.getName().equals(next[0].getComponent().getClassName()));
        Activity exit = StartRunner.launch(next[0]);
        WebScreens.awaitShown(exit, "An administrator signed you out");
        StartRunner.click(exit, exit.getString(CommonResources.CommonStrings.confirmLabel));
        StartRunner.idle();

        assertNull(app.getAccount());
        Activity signIn = signInScreen(app);
        assertEquals("", ((EditText) signIn.findViewById(R.id.pwd_edit)).getText().toString());
    }
}
