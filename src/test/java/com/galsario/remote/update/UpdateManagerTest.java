package com.galsario.remote.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import com.galsario.braravik.SignedIn;
import com.galsario.remote.service.UpdateNotifier;
import com.galsario.remote.service.UpdaterChannelConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The self-update: the check finds a newer version and the download brings its package, checked
// against the digest the server gave: a package that does not match it is not offered.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {
    @Rule
    public final SignedIn.StandIn ann = new SignedIn.StandIn();

    @Before
    public void setUp() throws Exception {
        // The manifest's start-up provider initializes WorkManager on a device; Robolectric
        // creates no providers by itself.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.galsario.remote.pad.v2.androidx-startup");
        }
    }

    private UpdateManager.UpdateState await(UpdateManager manager, Class<?> state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            UpdateManager.UpdateState now = manager.getState().getValue();
            if (state.isInstance(now)) {
                return now;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("state " + manager.getState().getValue());
    }

    @Test
    public void findsTheNewVersionAndDownloadsIt() throws Exception {
        byte[] apk = "the new package".getBytes(StandardCharsets.UTF_8);
        ann.web.setLatestVersion("9.0.0.0", apk);
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication(), "1.0.0.0", "STP");
        manager.setBraravikServer(ann.client());

        manager.start(0, 0);
        UpdateManager.UpdateState.AvailableState available =
                (UpdateManager.UpdateState.AvailableState) await(manager, UpdateManager.UpdateState.AvailableState.class);
        assertEquals("9.0.0.0", available.version);

        manager.download();
        UpdateManager.UpdateState.DownloadedState downloaded =
                (UpdateManager.UpdateState.DownloadedState) await(manager, UpdateManager.UpdateState.DownloadedState.class);
        assertArrayEquals(apk, Files.readAllBytes(new File(downloaded.getApkPath()).toPath()));
    }

    // RemoteApp.getUpdateManager hands the notifier over after the manager is built
    @Test
    public void theDownloadOfAnUpdateIsShownInANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ann.web.setLatestVersion("9.0.0.0", "the new package".getBytes(StandardCharsets.UTF_8));
        UpdateManager manager = new UpdateManager(app, "1.0.0.0", "STP");
        manager.setUpdateListener(new UpdateNotifier(app, new UpdaterChannelConfig(app)));
        manager.setBraravikServer(ann.client());
        manager.start(0, 0);
        await(manager, UpdateManager.UpdateState.AvailableState.class);

        manager.download();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aPackageThatDoesNotMatchItsDigestIsNotOffered() throws Exception {
        ann.web.setLatestVersion("9.0.0.0", "the new package".getBytes(StandardCharsets.UTF_8));
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication(), "1.0.0.0", "STP");
        manager.setBraravikServer(ann.client());
        manager.start(0, 0);
        await(manager, UpdateManager.UpdateState.AvailableState.class);

        // the file that comes down is not the one the check announced
        ann.web.setLatestVersion("9.0.0.0", "another package".getBytes(StandardCharsets.UTF_8));
        manager.download();
        await(manager, UpdateManager.UpdateState.DownloadFailedState.class);
    }

    // About's Check for updates while signed out: the manager has no server, so the check fails
    @Test
    public void aCheckWithoutAServerFails() throws Exception {
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication(), "1.0.0.0", "STP");
        manager.scheduleCheck(0, 0, true);
        await(manager, UpdateManager.UpdateState.CheckFailedState.class);
    }

    @Test
    public void aDownloadStartedAgainShowsItsProgressFromTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateNotifier notifier = new UpdateNotifier(app, new UpdaterChannelConfig(app));
        notifier.onUpdateAvailable("", "", 100, 100);
        notifier.onFinished();

        notifier.onUpdateAvailable("", "", 100, 0);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
