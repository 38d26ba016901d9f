package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.remote.dialog.servicedesk.SupportSessionDetailDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.CloudServiceApi;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebSocketStandIn;

/**
 * The service desk's session log kept live: with the log tab of a session's details open, the tab follows the
 * session's log over the live-update socket, and a row the log service adds shows without a refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServiceDeskLogsTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    private WebSocketStandIn live;
    private Activity screen;

    @After
    public void tearDown() {
        if (screen != null) {
            // the details closed as a user leaves them (the log tab stops following the log), then the live updates
            Fragment details = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("SupportSessionDetailDialog");
            if (details != null) {
                ((DialogFragment) details).dismissNow();
            }
            ServiceDeskManager.getInstance().stop(screen);
        }
        if (live != null) {
            live.close();
        }
        // the features and the device policy are process-wide
        FeatureViewModel.getInstance().reset();
        if (PolicyManager.getInstance().getPolicy() != null) {
            PolicyManager.getInstance().updatePolicy(new Gson().fromJson("{\"backend_info\":{}}", BraravikPolicySRCJson.class));
        }
    }

    @Test
    public void aLogRowAddedWhileTheLogTabIsOpenShowsWithoutARefresh() throws Exception {
        // the device policy shows session logs (capability bit 55) and names the account's live-update service
        ann.web.srcCapabilityHex = new BitFlags().setBit(55).toEncodedString();
        live = new WebSocketStandIn("ann@example.org").start();
        ann.web.webSocketGateway = live.url();
        ann.web.logs.live = live;
        screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");
        ann.web.logs.add(session, 1, "<log><s1>Customer joined</s1></log>", "2026-12-15 10:00:00");
        ann.service.get().doCloudStart();
        ((CloudServiceApi) ann.service.get().onBind(new Intent(ClientService.ACTION_BIND_CLOUD_SERVICE))).requestPolicy(0);
        WebScreens.await(() -> {
            DevicePolicy policy = PolicyManager.getInstance().getPolicy();
            return PolicyManager.getInstance().isFeatureAllowed(55) && policy.getWebsocket() != null
                    && live.url().equals(policy.getWebsocket().apiGateway);
        });
        // as the service desk's tab starts the live updates
        ServiceDeskManager.getInstance().start(screen);
        WebScreens.await(() -> live.subscribers(ServiceDeskManager.CHANNEL_SERVICE_DESK) > 0);

        // the session's details on the Log tab
        ((View) StartRunner.withText(screen.getWindow().getDecorView(), "Printer jam").getParent()).performClick();
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, "Details"));
        StartRunner.settle();
        ((TabLayout) topmost(AppResources.Id.tabLayout)).getTabAt(SupportSessionDetailDialog.TAB_LOG).select();
        WebScreens.awaitShown(screen, "Customer joined");
        WebScreens.await(() -> live.subscribers(WebSocketStandIn.SESSION_LOGS + session) > 0);

        // a row the log service adds comes to the open tab
        ann.web.logs.add(session, 2, "<log><s1>Printer restarted</s1></log>", "2026-12-15 10:05:00");
        WebScreens.awaitShown(screen, "Printer restarted");
    }

    /** The shown view with this id in the topmost window: the last dialog shown first. */
    private View topmost(int id) {
        List<View> roots = StartRunner.roots(screen);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id));
    }

    /** Signed in as a member of support team 7, its channel "Helpdesk" holding these sessions, opened. */
    private Activity openChannel(String... sessions) throws Exception {
        Activity main = ann.mainScreen();
        int helpdesk = ann.web.addChannel("7", "Helpdesk");
        for (String session : sessions) ann.web.addSupportSession("7", helpdesk, session);
        FeatureViewModel.getInstance().updateFeatures(new Gson().fromJson("{\"support_team\":{\"team_id\":7,"
                + "\"team_member_id\":70,\"enabled_seat\":true,\"feature_set\":{\"sos_service_desk\":true}}}",
                BraravikFeaturesJson.class));
        StartRunner.idle();
        ServiceDeskActivity.start(main, String.valueOf(helpdesk), "Helpdesk", false, null);
        Activity channel = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        // the list's first load is a work due 30 ms after the screen starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (String session : sessions) WebScreens.awaitShown(channel, session);
        return channel;
    }
}
