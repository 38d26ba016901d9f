package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The older settings' experimental page: its low-latency audio switch only where the app has it, and its
 * send-log button, which mails the app's newest log file; the tablet's page offers that button to beta builds only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExperimentalSettingsTest {

    @Test
    public void withoutLowLatencyAudioThePageOffersNoSwitch() {
        StartRunner.device();
        StartRunner.providers();
        // this machine has no OpenSL ES library, as a device without low-latency audio
        assertFalse(((RemoteApp) RuntimeEnvironment.getApplication()).supportsLowLatencyAudio());

        FragmentExperimental page = Robolectric.buildActivity(FragmentExperimental.class).setup().get();

        ListView list = page.findViewById(R.id.experimental_pref_list);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.send_log_btn).getVisibility());
    }

    @Test
    public void sendLogMailsTheNewestLogFile() throws Exception {
        StartRunner.device();
        StartRunner.providers();
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        File logDir = app.getLogDirectory();
        logDir.mkdirs();
        File older = new File(logDir, "older.log");
        File newest = new File(logDir, "newest.log");
        for (File log : new File[]{older, newest}) {
            try (FileWriter out = new FileWriter(log)) {
                out.write(log.getName());
            }
        }
        // ahead of the app's own log, which it writes while the page starts
        newest.setLastModified(System.currentTimeMillis() + 60_000);
        older.setLastModified(newest.lastModified() - 60_000);
        FragmentExperimental page = Robolectric.buildActivity(FragmentExperimental.class).setup().get();

        StartRunner.tap(page.findViewById(R.id.send_log_btn));

        Intent mail = null;
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            mail = next.getAction().equals(Intent.ACTION_CHOOSER) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
        }
        assertNotNull(mail);
        ArrayList<Uri> streams = Intent.ACTION_SEND_MULTIPLE.equals(mail.getAction())
                ? mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM) : null;
        Uri attachment = streams != null ? streams.get(0) : mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(attachment), String.valueOf(attachment).endsWith("/newest.log"));
    }

    /** The tablet settings' experimental page, opened from its header; its send-log button as the list binds it. */
    private static View sendLogButton() {
        PreferenceActivity settings = Robolectric.buildActivity(com.galsario.remote.preference.pad.PreferenceSettings.class).setup().get();
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return page.findPreference("ButtonPreference").getView(null, new ListView(settings)).findViewById(R.id.pref_btn);
    }

    @Test
    public void theTabletsExperimentalPageOffersSendLogToBetaBuildsOnly() throws Exception {
        StartRunner.device();
        StartRunner.providers();
        assertEquals(View.GONE, sendLogButton().getVisibility());

        // the spid's beta marker
        Common.setDebugLogging(true);
        try {
            View send = sendLogButton();
            assertEquals(View.VISIBLE, send.getVisibility());
            send.performClick();
            Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(mail);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
        } finally {
            Common.setDebugLogging(false);
        }
    }
}
