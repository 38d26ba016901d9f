package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.remote.feature.FeatureViewModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The service desk's channel screen for a member of a support team: it lists the channel's support sessions that the
 * web stand-in holds, and a session created in a channel shows its share link and PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServiceDeskScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @After
    public void forgetTheTeam() {
        // the features are one process-wide view model
        FeatureViewModel.getInstance().reset();
    }

    @Test
    public void theChannelScreenListsItsSupportSessions() throws Exception {
        Activity screen = openChannel("Printer jam");

        String shown = String.join("\n", StartRunner.describe(screen.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("Printer jam"));
    }

    @Test
    public void aSessionCreatedInAnEmptyChannelShowsItsShareLinkAndPin() throws Exception {
        Activity screen = openChannel();

        // the empty channel's create button -> the session's name -> create
        screen.findViewById(AppResources.Id.e1).performClick();
        StartRunner.idle();
        View form = StartRunner.roots(screen).get(StartRunner.roots(screen).size() - 1);
        ((EditText) form.findViewById(AppResources.Id.et_name)).setText("Printer jam");
        form.findViewById(AppResources.Id.bt_create).performClick();
        StartRunner.settle();

        // the result shows the session's share link, and its PIN tab the PIN the service made for the session
        List<String> shown = shown(screen);
        assertTrue(shown.toString(), shown.stream().anyMatch(line -> line.startsWith("text: " + ann.web.url() + "/ss/")));
        assertTrue(shown.toString(), shown.stream().anyMatch(line -> line.matches("text: \\d{6}")));
    }

    @Test
    public void aTechnicianTakesASessionAndEndsIt() throws Exception {
        ann.web.account("ann@example.org").teamMemberId = 70;
        Activity screen = openChannel("Printer jam");

        // the session's actions: an unassigned session can be taken
        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Take"));
        StartRunner.settle();

        // taken by ann, it offers release instead
        tapSession(screen, "Printer jam");
        List<String> actions = shown(screen);
        assertTrue(actions.toString(), actions.contains("link: Release") && !actions.contains("link: Take"));

        // ended after the confirmation, it shows as closed
        assertTrue(StartRunner.click(screen, "End session"));
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.endSessionButton)));
        StartRunner.settle();
        assertTrue(shown(screen).toString(), shown(screen).contains("text: " + screen.getString(AppResources.StringIds.session_state_2)));
    }

    private static void tapSession(Activity screen, String name) {
        ((View) StartRunner.withText(screen.getWindow().getDecorView(), name).getParent()).performClick();
        StartRunner.idle();
    }

    private static List<String> rows(String... sessions) {
        List<String> rows = new ArrayList<>();
        for (String session : sessions) rows.add("text: " + session);
        return rows;
    }

    private static List<String> shown(Activity screen) {
        List<String> shown = new ArrayList<>();
        for (View root : StartRunner.roots(screen)) shown.addAll(StartRunner.describe(root));
        return shown;
    }

    /** Signed in as a member of support team 7, its channel "Helpdesk" holding these sessions, opened. */
    private Activity openChannel(String... sessions) throws Exception {
        Activity main = ann.mainScreen();
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        for (String session : sessions) ann.web.addSupportSession("7", helpdesk, session);
        // the account's support team with the service desk, as the features answer hands it to the app
        FeatureViewModel.getInstance().updateFeatures(new Gson().fromJson("{\"support_team\":{\"team_id\":7,"
                + "\"team_member_id\":70,\"enabled_seat\":true,\"feature_set\":{\"sos_service_desk\":true}}}",
                BraravikFeaturesJson.class));
        StartRunner.idle();

        // as the service desk's channel list opens a channel
        ServiceDeskActivity.start(main, String.valueOf(helpdesk), "Helpdesk", false, null);
        Activity screen = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        // the list's first load is a work due 30 ms after the screen starts, run on WorkManager's threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartRunner.settle();
        for (int i = 0; i < 400 && !shown(screen).containsAll(rows(sessions)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return screen;
    }
}
