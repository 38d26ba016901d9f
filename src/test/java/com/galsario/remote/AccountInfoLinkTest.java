package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.fragment.LoginFragment;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.FragmentGalsarioAccount;
import com.galsario.remote.progress.STLoginAgent;
import com.galsario.remote.utils.Common;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The account pages of an account in a business team link to its account info page, which lists the team: the tablet
 * settings' page, signed in on the older sign-in screen, and the phone's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountInfoLinkTest {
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

    @Test
    public void theTabletAccountPageOfABusinessAccountLinksToItsAccountInfo() throws Exception {
        JsonObject team = new JsonObject();
        team.addProperty("code", "business_team");
        ann.web.account("ann@example.org").features.add(team);
        ann.web.account("ann@example.org").teams.add("business_team", JsonParser.parseString(
                "{\"name\":\"Ops\",\"time_left\":100,\"user\":{\"role\":\"admin\",\"status\":true}}"));
        // signed in on the older sign-in screen, which the tablet account page follows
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
        JsonObject team = new JsonObject();
        team.addProperty("code", "business_team");
        ann.web.account("ann@example.org").features.add(team);
        ann.web.account("ann@example.org").teams.add("business_team", JsonParser.parseString(
                "{\"name\":\"Ops\",\"user\":{\"role\":\"admin\",\"status\":true}}"));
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
}
