package com.galsario.remote.session.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;
import com.galsario.recorder.Recorder;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;
import com.galsario.remote.video.recorder.mvvm.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Screen recording: the session's recorder (SessionDesktop.getOrCreateVideoRecorder) on the video
 * stream the engine (the stand-in iris-jni) registers for the session, while the remote
 * computer streams its screen as H.264 (asked for a key frame, the engine reports the stream's
 * format again); the recording is saved as an MP4 through the media store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenRecordingTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, (byte) 0x95, (byte) 0xa8};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, 0x43};
    private static final byte[] SLICE = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02, 0x03};

    /** The device's media store: each entry is a file in the cache directory. */
    public static class DeviceMediaStore extends ContentProvider {
        static File saved;
        static boolean full;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (full) return null;
            saved = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    private ComputerSession session;

    @Before
    public void setUp() throws Exception {
        // the program starts (signed in) before the device's media store is looked at
        app.signIn();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        DeviceMediaStore.saved = null;
        DeviceMediaStore.full = false;
        session = new ComputerSession(app);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        // the media store stand-in is shared with the screenshot test
        DeviceMediaStore.full = false;
    }

    private RecorderViewModelApi startRecording() throws Exception {
        SessionDesktop desktop = session.connect();
        RecorderViewModelApi recorder = desktop.getOrCreateVideoRecorder(0, RuntimeEnvironment.getApplication());
        assertNotNull("the stream the engine registered", recorder);
        recorder.start(() -> new Recorder.MediaFileInfo("Recording_1.mp4", "Movies", "video/mp4",
                "/storage/emulated/0/Movies/Recording_1.mp4"), 0, 0);
        // As the session screen's presenter does when recording starts.
        desktop.addVideoSink(0, recorder);
        return recorder;
    }

    @Test
    public void theComputersScreenIsRecordedToAnMp4File() throws Exception {
        RecorderViewModelApi recorder = startRecording();

        int keyFrameSize = SPS.length + PPS.length + IDR.length;
        for (int i = 0; i < 300 && !(DeviceMediaStore.saved != null && DeviceMediaStore.saved.length() > keyFrameSize); i++) {
            if (i % 10 == 5) session.send('V', 1, 40L * i, SPS, PPS, IDR);
            else session.send('V', 0, 40L * i, SLICE);
            Thread.sleep(10);
        }
        recorder.stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Resource.Status.SUCCESS, recorder.get().getValue().status);
        byte[] written = Files.readAllBytes(DeviceMediaStore.saved.toPath());
        byte[] keyFrame = new byte[keyFrameSize];
        System.arraycopy(written, 0, keyFrame, 0, keyFrame.length);
        assertArrayEquals(ByteBuffer.allocate(keyFrame.length).put(SPS).put(PPS).put(IDR).array(), keyFrame);
        assertTrue(written.length > keyFrame.length);
    }

    @Test
    public void aRecordingTheMediaStoreRefusesEndsWithError1() throws Exception {
        DeviceMediaStore.full = true;
        RecorderViewModelApi recorder = startRecording();

        Resource<RecorderResult> result = null;
        for (int i = 0; i < 100 && (result == null || result.status != Resource.Status.ERROR); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            result = recorder.get().getValue();
        }

        assertEquals(Resource.Status.ERROR, result.status);
        assertEquals(1, result.data.errorCode);
    }
}
