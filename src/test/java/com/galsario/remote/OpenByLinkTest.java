package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.StandardAppLink;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.session.SessionSingleActivity;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * Open by link: a link in the form the app's own shortcuts carry, opened on a kept sign-in, reaches
 * the main screen through the portal and does what it says: connects to the computer, or joins a
 * support session by its code. Without a link, the app started from the launcher connects on its
 * own to the computer the user last connected to. The SOS tab shares the support page's link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class OpenByLinkTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();
    /** The main screen the link reached. */
    private Activity main;

    /** Opens the link as the system does (the activity whose filter takes it) on a kept sign-in; returns the session started. */
    private Intent open(AppLink link) throws Exception {
        ann.signIn();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent view = new Intent(Intent.ACTION_VIEW, link.uri).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertFalse("no activity takes the link", found.isEmpty());
        view.setClassName(pkg, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity portal = StartRunner.launch(view);
        main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        WebScreens.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), session.getComponent().getClassName());
        return session;
    }

    @Test
    public void aComputersLinkOpensItsSession() throws Exception {
        WebServicesStandIn.Computer office = ann.web.addComputer("ann@example.org", "Office PC");

        Intent session = open(new StandardAppLink.StandardBuilder(StandardAppLink.StandardBuilder.TYPE_PERSONAL)
                .setUuid(office.uuid).setComputerName("Office PC").build());
        assertEquals(office.uuid, SessionSingleActivity.SessionLaunchArgs.fromBundle(session.getExtras()).serverBean.getUuid());
    }

    @Test
    public void aSupportLinkJoinsBySessionCode() throws Exception {
        try (LoopbackComputer computer = new LoopbackComputer()) {
            // the SOS code the service gave the user of a computer (on loopback, another account's)
            WebServicesStandIn.Computer customer = ann.web.addComputer("cy@example.org", "Customer PC");
            customer.wolPort = computer.socket.getLocalPort();
            String code = ann.web.addSosCode(customer);
            Intent session = open(new StandardAppLink.StandardBuilder(StandardAppLink.StandardBuilder.TYPE_PERSONAL)
                    .setSos(code).build());
            assertEquals(code, SessionSingleActivity.SessionLaunchArgs.fromBundle(session.getExtras()).serverBean.getToken());
            // the code's session token leads to the computer, and the session screen shows it
            FragmentActivity screen = (FragmentActivity) StartRunner.launch(session);
            WebScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null);
        }
    }

    @Test
    public void theLastComputerConnectsOnItsOwnAtStart() throws Exception {
        WebServicesStandIn.Computer office = ann.web.addComputer("ann@example.org", "Office PC");
        ann.signIn();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // the computer of the user's last connection, as the connect screen keeps it
        new UserPrefs(app, app.getAccount()).setAutoConnectUuid(office.uuid);
        // a new process: the main screen has not connected on its own yet
        MainActivity.autoConnectPending = true;

        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        Activity main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        WebScreens.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(office.uuid, SessionSingleActivity.SessionLaunchArgs.fromBundle(session.getExtras()).serverBean.getUuid());
    }

    @Test
    public void theSosTabSharesItsSupportLink() throws Exception {
        // an account with a support seat, as the service's features answer gives it
        ann.web.account("ann@example.org").featureTeams.add("support_team", JsonParser.parseString("{\"team_id\":7,"
                + "\"team_member_id\":70,\"enabled_seat\":true,\"feature_set\":{\"sos_service_desk\":true}}"));
        try {
            // a support link opens the SOS tab (its tab in the bottom bar is hidden)
            open(new StandardAppLink.StandardBuilder(StandardAppLink.StandardBuilder.TYPE_PERSONAL)
                    .setSos("123456789").build());
            WebScreens.await(() -> main.findViewById(R.id.sos_image_content) != null
                    && main.findViewById(R.id.sos_image_content).isShown());
            StartRunner.tap(main.findViewById(R.id.sos_image_content));
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // the app's share text with the support page's address, as the account's region lookup gives it
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith(String.format(main.getString(AppResources.StringIds.sos_share_text), ann.web.url())));
        } finally {
            FeatureViewModel.getInstance().reset();
        }
    }
}
