package com.galsario.remote;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.service.ClientService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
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
    private WebServicesStandIn web;
    private ServiceController<ClientService> service;

    @Before
    public void setUp() throws Exception {
        web = new WebServicesStandIn().start();
        web.addAccount("ann@example.org", "secret");
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        web.close();
    }

    private Activity mainScreen() throws Exception {
        StartRunner.signedIn(web, "ann@example.org", "secret");
        service = StartRunner.clientService();
        Activity portal = StartRunner.launch(StartRunner.launcherIntent());
        return StartRunner.launch(shadowOf(portal).getNextStartedActivity());
    }

    @Test
    public void aServiceNoticeShowsAsABanner() throws Exception {
        web.addSystemNotice("Maintenance on Sunday from 2 to 4");
        Activity main = mainScreen();
        WebScreens.awaitShown(main, "Maintenance on Sunday from 2 to 4");
    }

    @Test
    public void theMainScreensUpdateCheckOffersTheNewerVersion() throws Exception {
        web.setLatestVersion("99.0.0.0", "the new package".getBytes(StandardCharsets.UTF_8));
        Activity main = mainScreen();
        // the device is set to a special server, the stand-in: the update check asks it, not the lookup service
        ((RemoteApp) main.getApplication()).getLoginView().setLookupListener(WebScreens.lookupAt(web));
        assertFalse(WebScreens.shows(main, "99.0.0.0"));
        // the first check runs five seconds after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        WebScreens.awaitShown(main, "99.0.0.0");
    }

    @Test
    public void theAboutPagesUpdateCheckOffersTheNewerVersion() throws Exception {
        web.setLatestVersion("99.0.0.0", "the new package".getBytes(StandardCharsets.UTF_8));
        Activity main = mainScreen();
        // the device is set to a special server, the stand-in: the update check asks it, not the lookup service
        ((RemoteApp) main.getApplication()).getLoginView().setLookupListener(WebScreens.lookupAt(web));
        main.findViewById(R.id.settingLayout).performClick();
        Activity settings = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        ((PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment())
                .findPreference(settings.getString(R.string.key_security)).performClick();
        StartRunner.idle();
        PreferenceFragmentCompat about = (PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment();
        about.findPreference(settings.getString(R.string.update_key)).performClick();
        WebScreens.awaitShown(settings, "99.0.0.0");
    }
}
