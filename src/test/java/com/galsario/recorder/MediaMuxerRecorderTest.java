package com.galsario.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.PushVideoRecorder;
import com.galsario.remote.video.recorder.DefaultIdrController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Application;

import app.storage.LegacyStorageClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaMuxerRecorderTest {

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, (byte) 0x95, (byte) 0xa8};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, 0x43};
    private static final byte[] SLICE = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02, 0x03};

    private static ByteBuffer keyFrame() {
        return ByteBuffer.allocate(SPS.length + PPS.length + IDR.length).put(SPS).put(PPS).put(IDR).flip();
    }

    /**
     * The session's recording chain (SessionDesktop.getOrCreateVideoRecorder): the stream pushes
     * into PushVideoRecorder, which hands frames with SPS/PPS to MediaMuxerRecorder; frames before
     * the first key frame only count toward an IDR request, which the stream answers.
     */
    @Test
    public void pushedH264StreamIsWrittenToTheMp4File() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Movies/Galsario_Recording_1.mp4");
        AtomicBoolean idrRequested = new AtomicBoolean();
        PushVideoRecorder video = new PushVideoRecorder(new DefaultIdrController(3).setListener(() -> idrRequested.set(true)));
        MediaMuxerRecorder recorder = new MediaMuxerRecorder(new LegacyStorageClient());
        List<String> events = new CopyOnWriteArrayList<>();
        recorder.prepare(() -> new Recorder.MediaFileInfo(out.getName(), "Movies", "video/mp4", out.getPath()),
                0, null, video, new Recorder.RecorderCallback() {
                    @Override public void onStart() { events.add("start"); }
                    @Override public void onProgress(int error) { events.add("error " + error); }
                    @Override public void onFileCreated(String fullname) { events.add(fullname); }
                    @Override public void onStop() { events.add("stop"); }
                });
        recorder.start();

        VideoFormat format = new VideoFormat(1280, 720, 0);
        int keyFrames = 0;
        for (int i = 0; i < 2000 && keyFrames < 2; i++) {
            if (idrRequested.getAndSet(false)) {
                video.onFormat(0, format);
                ByteBuffer frame = keyFrame();
                video.onBuffer(0, new VideoBufferInfo(1, 0, frame.remaining(), 40L * i), frame);
                keyFrames++;
            } else {
                video.onBuffer(0, new VideoBufferInfo(0, 0, SLICE.length, 40L * i), ByteBuffer.wrap(SLICE));
                Thread.sleep(5);
            }
        }
        recorder.stop();

        assertEquals(List.of("start", out.getPath(), "stop"), events);
        byte[] written = Files.readAllBytes(out.toPath());
        // The first sample is the key frame that carried the parameter sets, start codes kept.
        byte[] first = new byte[keyFrame().remaining()];
        System.arraycopy(written, 0, first, 0, first.length);
        assertArrayEquals(keyFrame().array(), first);
        assertTrue(written.length > first.length);
    }
}
