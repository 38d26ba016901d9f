package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.galsario.remote.dialog.ProgressDialogFragment2;
import com.galsario.remote.pad.v2.R;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The business app offered on the main screen of an account without computers: on a device with no
 * app store and nothing that opens the download link, the app downloads it itself (STBDownloadWorker).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StbDownloadTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    @Test
    public void withoutAStoreOrALinkViewerTheBusinessAppIsDownloadedInTheApp() throws Exception {
        Activity main = ann.mainScreen();
        TextView trigger = main.findViewById(R.id.trigger_stb);
        // the offer is set up once the empty computer list comes back
        String offer = main.getString(AppResources.StringIds.get_business_app);
        WebScreens.await(() -> offer.contentEquals(trigger.getText()));

        // the work manager is one process-wide instance: other tests' downloads stay listed
        int before = WorkManager.getInstance(main).getWorkInfosByTag("download_stb_file").get().size();
        // nothing on this device opens the link
        shadowOf(main.getApplication()).checkActivities(true);
        try {
            StartRunner.tap(trigger);
        } finally {
            shadowOf(main.getApplication()).checkActivities(false);
        }
        StartRunner.idle();

        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment2.TAG));
        List<WorkInfo> download = WorkManager.getInstance(main).getWorkInfosByTag("download_stb_file").get();
        assertEquals(before + 1, download.size());
    }

    @Test
    public void aFileInTheWayOfTheDownloadFolderFailsTheWorkBeforeAnyDownload() throws Exception {
        StartRunner.launcherIntent();
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "apk");
        assertTrue(folder.getParentFile().mkdirs() || folder.getParentFile().isDirectory());
        assertTrue(folder.createNewFile());
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run,
                EmptyCoroutineContext.INSTANCE, null, null, null, null);

        ListenableWorker.Result result = new STBDownloadWorker(RuntimeEnvironment.getApplication(), params).doWork();

        assertTrue(result instanceof ListenableWorker.Result.Failure);
        assertEquals(STBDownloadWorker.RESULT_NOT_DIRECTORY, result.getOutputData().getInt("result", 0));
    }
}
