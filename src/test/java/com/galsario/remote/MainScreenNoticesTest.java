package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.iap.view.IAPMainActivity;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.update.UpdateManager;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebServicesStandIn;

/**
 * What the service tells a signed-in user: its notices, as a banner on the main screen, and a
 * newer version of the app, which the update check offers a few seconds after the main screen
 * opens, and when the user asks on the About page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteApp.class)
public class MainScreenNoticesTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @Test
    public void aServiceNoticeShowsAsABanner() throws Exception {
        ann.web.addSystemNotice("Maintenance on Sunday from 2 to 4");
        Activity main = ann.mainScreen();
        WebScreens.awaitShown(main, "Maintenance on Sunday from 2 to 4");
    }

    @Test
    public void withNoNoticeNoBarShowsAndTheFreePlansBannerLeadsToTheUpgrade() throws Exception {
        // a free plan, without anywhere access
        ann.web.account("ann@example.org").features.add(JsonParser.parseString("{\"code\":\"galsario_freemium\"}"));
        Activity main = ann.mainScreen();
        assertFalse(main.findViewById(R.id.bannerNotification).isShown());
        WebScreens.awaitShown(main, main.getString(R.string.main_banner_non_commercial_use));
        String upgrade = main.getString(R.string.main_banner_free_plan_upgrade);
        WebScreens.awaitShown(main, upgrade);
        StartRunner.tap(StartRunner.withText(main.findViewById(R.id.bannerFreemium), upgrade));
        assertEquals(IAPMainActivity.class.getName(), WebScreens.started(main).getComponent().getClassName());
    }

    @Test
    public void aMessageOfTheMessageCentreShowsOnTheMainScreenAndInTheInbox() throws Exception {
        ann.web.addNotification("Maintenance", "The service is down on Sunday.", 1);
        Activity main = ann.mainScreen();
        try {
            WebScreens.awaitShown(main, "The service is down on Sunday.");
            MainScreenTest.openDrawer(main);
            StartRunner.tap(main.findViewById(AppResources.Id.drawer_inbox));
            Activity inbox = StartRunner.launch(WebScreens.started(main));
            assertTrue(inbox instanceof MessageCenterActivity);
            WebScreens.awaitShown(inbox, "Maintenance");
        } finally {
            clearMessages(main);
        }
    }

    @Test
    public void aMessagesLinkOpensItInAnInboxRecreatedByARotation() throws Exception {
        ann.web.addNotification("Maintenance", "The service is down on Sunday.", 1);
        Activity main = ann.mainScreen();
        try {
            MainScreenTest.openDrawer(main);
            StartRunner.tap(main.findViewById(AppResources.Id.drawer_inbox));
            ActivityController<MessageCenterActivity> inbox =
                    Robolectric.buildActivity(MessageCenterActivity.class, WebScreens.started(main)).setup().recreate();
            inbox.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("inbox://open?notification=true&message=1")));
            StartRunner.idle();
            assertNotNull(inbox.get().getSupportFragmentManager().findFragmentByTag("MessageDetailFragment"));
        } finally {
            clearMessages(main);
        }
    }

    @Test
    public void aBannersPagesTurnInTheMainScreensCarouselUntilItIsClosed() throws Exception {
        // a banner (kind 5, category 2) for the computer list (placement bit 1), with two pages
        ann.web.addNotification(5, 2, 2, "Offers", "Two pages", JsonParser.parseString(
                "[{\"page_no\":1,\"title\":\"Spring offer\",\"text\":\"Half price this week\"},"
                + "{\"page_no\":2,\"title\":\"New app\",\"text\":\"Try the new version\"}]").getAsJsonArray());
        Activity main = ann.mainScreen();
        try {
            WebScreens.awaitShown(main, "Half price this week");
            ViewGroup carousel = main.findViewById(AppResources.Id.bannerMessage);
            assertEquals("a dot a page", 2, ((ViewGroup) carousel.findViewById(AppResources.Id.indicator)).getChildCount());
            // a page a minute
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            StartRunner.frames(main);
            WebScreens.awaitShown(main, "Try the new version");
            View page = (View) StartRunner.withText(carousel, "New app").getParent();
            StartRunner.tap(page.findViewById(AppResources.Id.msg_close));
            StartRunner.frames(main);
            assertFalse(carousel.isShown());
        } finally {
            clearMessages(main);
        }
    }

    @Test
    public void aNoticePublishedLaterReachesTheOpenMainScreen() throws Exception {
        // signed in through the form: the sign-in hands the service's commands to the app
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        RemoteApp app = (RemoteApp) main.getApplication();
        // the notices fetched when the screen opened: none yet (the service's version 0 kept)
        WebScreens.await(() -> "0".equals(new UserPrefs(app, app.getAccount()).getVersion()));
        ann.web.addNotification("Maintenance", "The service is down on Sunday.", 1);
        ann.web.account("ann@example.org").noticesChanged = true;
        // the list's refresh (a foreground refresh waits out 15 s since the last one): its reply
        // tells the app that the notices changed
        StartRunner.tap(main.findViewById(AppResources.Id.W9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        try {
            WebScreens.awaitShown(main, "The service is down on Sunday.");
        } finally {
            clearMessages(main);
        }
    }

    @Test
    public void aLogRequestOfTheServiceUploadsTheAppsLogs() throws Exception {
        // signed in through the form: the sign-in hands the service's commands to the app
        Activity portal = WebScreens.portal(ann.web, "ann@example.org");
        ann.service = StartRunner.clientService();
        WebScreens.signIn(portal, "ann@example.org", "secret");
        Activity main = StartRunner.launch(WebScreens.mainScreen(portal));
        WebServicesStandIn.Account account = ann.web.account("ann@example.org");
        account.logsWanted = true;
        // the list's refresh (a foreground refresh waits out 15 s since the last one): its reply asks for the logs
        StartRunner.tap(main.findViewById(AppResources.Id.W9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        WebScreens.await(() -> !account.logUploadResults.isEmpty());
        String logId = account.logUploadResults.keySet().iterator().next();
        assertEquals("the upload is reported done", "1", account.logUploadResults.get(logId));
        assertTrue(new String(account.uploadedLogs.get(logId), StandardCharsets.UTF_8).contains(logId + ".zip"));
    }

    /** Taps the row of the settings page's preference, scrolled to as a user does. */
    private static void tapRow(PreferenceFragmentCompat page, String key) {
        page.scrollToPreference(key);
        StartRunner.idle();
        View row = StartRunner.withText(page.getListView(), String.valueOf(page.findPreference(key).getTitle()));
        while (!row.isClickable()) row = (View) row.getParent();
        StartRunner.tap(row);
    }

    /** The app's database outlives the test in this JVM (and is not used on the main thread). */
    private static void clearMessages(Activity main) throws InterruptedException {
        Thread clear = new Thread(((RemoteApp) main.getApplication()).getMessageCenter()::clear);
        clear.start();
        clear.join();
    }

    @Test
    public void theMainScreensUpdateCheckOffersTheNewerVersion() throws Exception {
        ann.web.setLatestVersion("99.0.0.0", "the new package".getBytes(StandardCharsets.UTF_8));
        Activity main = ann.mainScreen();
        // the device is set to a special server, the stand-in: the update check asks it, not the lookup service
        ((RemoteApp) main.getApplication()).getLoginView().setLookupListener(WebScreens.lookupAt(ann.web));
        assertFalse(WebScreens.shows(main, "99.0.0.0"));
        // the first check runs five seconds after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        WebScreens.awaitShown(main, "99.0.0.0");
    }

    @Test
    public void theAboutPagesUpdateCheckOffersTheNewerVersion() throws Exception {
        ann.web.setLatestVersion("99.0.0.0", "the new package".getBytes(StandardCharsets.UTF_8));
        // the device policy lets the app update itself (capability bit 37): the About page shows its Update row
        ann.web.srcCapabilityHex = new BitFlags().setBit(37).toEncodedString();
        WebScreens.awaitShown(checkForUpdatesOnTheAboutPage(), "99.0.0.0");
    }

    @Test
    public void theAboutPagesUpdateCheckWithNothingNewerSaysTheAppIsUpToDate() throws Exception {
        ann.web.srcCapabilityHex = new BitFlags().setBit(37).toEncodedString();
        WebScreens.awaitShown(checkForUpdatesOnTheAboutPage(), "You have the latest version.");
    }

    /** The kept sign-in's start, then Settings, About and its Update row, tapped; returns the settings screen. */
    private Activity checkForUpdatesOnTheAboutPage() throws Exception {
        ann.signIn();
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        Activity main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        // the device is set to a special server, the stand-in: the update check asks it, not the lookup service
        ((RemoteApp) main.getApplication()).getLoginView().setLookupListener(WebScreens.lookupAt(ann.web));
        MainScreenTest.openDrawer(main);
        StartRunner.tap(main.findViewById(R.id.settingLayout));
        Activity settings = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        // Android destroys the portal that handed on and stops the main screen under the settings: neither takes
        // what the update check tells the screen on top
        StartRunner.covered(portal);
        StartRunner.covered(main);
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        tapRow((PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment(),
                settings.getString(R.string.key_security));
        tapRow((PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment(),
                settings.getString(R.string.update_key));
        return settings;
    }

    @Test
    public void aNewStartWithNothingNewerShowsNoUpdateWords() throws Exception {
        ann.signIn();
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        Activity main = StartRunner.launch(shadowOf(portal).getNextStartedActivity());
        ((RemoteApp) main.getApplication()).getLoginView().setLookupListener(WebScreens.lookupAt(ann.web));
        // the first check runs five seconds after the screen opens; its answer is for the app alone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        UpdateManager updates = ((RemoteApp) main.getApplication()).getUpdateManager();
        WebScreens.await(() -> updates.getState().getValue() instanceof UpdateManager.UpdateState.UnavailableState
                || updates.getState().getValue() instanceof UpdateManager.UpdateState.CheckFailedState);
        StartRunner.idle();
        for (Activity screen : List.of(portal, main)) {
            assertFalse(WebScreens.shows(screen, main.getString(R.string.update_unavailable)));
            assertFalse(WebScreens.shows(screen, main.getString(R.string.update_check_failed)));
        }
    }
}
