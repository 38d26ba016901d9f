package com.galsario.remote.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import com.galsario.braravik.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Tracking: a record queued through TrackingSender reaches the tracking endpoint by TrackingWorker,
// the client's header and the record's parameters in the Referer.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingSenderTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Before
    public void setUp() throws Exception {
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.galsario.remote.pad.v2.androidx-startup");
        }
        // as RemoteApp sets the tracker up, and FqdnBean.apply gives it the lookup's tracking host
        TrackingManager.getInstance().reset();
        TrackingManager.getInstance().setHttpService(HttpClient.create(1).setConfig(new HttpConfig.HttpConfigBuilder().setLogLevel(1).build()));
        TrackingManager.getInstance().getConfig().setEnabled(true);
        TrackingManager.getInstance().getConfig().setSource("test agent");
        TrackingManager.getInstance().getConfig().setValidator(new TrackingHeader().setEndpointType(1)
                .setEndpointVersion("1.0.0.0").setEndpointPlatform(2).setEndpointOsVersion("15").setEndpointUid("device-1"));
        TrackingManager.getInstance().getConfig().setApiAddress(ann.web.url());
    }

    @After
    public void tearDown() {
        TrackingManager.getInstance().reset();
    }

    @Test
    public void aQueuedRecordReachesTheTrackingEndpoint() throws Exception {
        MessageEntry entry = new MessageEntry().setUserId("ann").setMessageId(5).setMessageType(1).setRetrievedTime(100);
        new TrackingSender().enqueue(entry, WorkManager.getInstance(RuntimeEnvironment.getApplication()));

        long end = System.currentTimeMillis() + 20000;
        while (ann.web.trackingRecords().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> records = ann.web.trackingRecords();
        assertEquals(1, records.size());
        assertTrue(records.get(0), records.get(0).startsWith("v="));
        assertTrue(records.get(0), records.get(0).contains("id=device-1"));
        assertTrue(records.get(0), records.get(0).contains("t=12,uid=ann,mid=5"));
    }
}
