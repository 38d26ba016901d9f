package com.galsario.remote.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.http.HttpClient;
import com.galsario.http.HttpConfig;
import com.galsario.remote.tracking.worker.TrackingWorker;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;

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
// the client's header and the record's parameters in the Referer; without a network it is retried, then dropped.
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

    private static ListenableWorker.Result runAttempt(int attempt) {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), attempt, 0, Runnable::run,
                EmptyCoroutineContext.INSTANCE, null, null, null, null);
        return new TrackingWorker(RuntimeEnvironment.getApplication(), params).doWork();
    }

    @Test
    public void withoutANetworkARecordIsRetriedTenTimesThenDropped() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);

        assertTrue(runAttempt(0) instanceof ListenableWorker.Result.Retry);
        assertTrue(runAttempt(9) instanceof ListenableWorker.Result.Retry);
        assertTrue(runAttempt(10) instanceof ListenableWorker.Result.Failure);
    }
}
