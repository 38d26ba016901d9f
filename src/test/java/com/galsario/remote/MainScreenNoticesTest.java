package com.galsario.remote;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.pad.v2.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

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
        Activity main = ann.mainScreen();
        // the device is set to a special server, the stand-in: the update check asks it, not the lookup service
        ((RemoteApp) main.getApplication()).getLoginView().setLookupListener(WebScreens.lookupAt(ann.web));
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
