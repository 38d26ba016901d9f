package com.galsario.remote.video.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.recorder.StreamCallback;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.recorder.DefaultIdrController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushVideoRecorderTest {

    private static final byte[] START = {0, 0, 0, 1};
    // H.265 units: two-byte headers with types 32 (VPS), 33 (SPS), 34 (PPS), 19 (IDR).
    private static final byte[] VPS = {0x40, 0x01, 0x0c, 0x01};
    private static final byte[] SPS = {0x42, 0x01, 0x01, 0x60};
    private static final byte[] PPS = {0x44, 0x01, (byte) 0xc1, 0x73};
    private static final byte[] IDR = {0x26, 0x01, (byte) 0xaf, 0x1d};

    private static ByteBuffer frame(byte[]... units) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] unit : units) {
            out.write(START, 0, START.length);
            out.write(unit, 0, unit.length);
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    private static byte[] withStart(byte[] unit) {
        return frame(unit).array();
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] b = new byte[buffer.remaining()];
        buffer.duplicate().get(b);
        return b;
    }

    /**
     * After a format change, HEVC frames without all of VPS, SPS and PPS are dropped and count
     * toward an IDR request; the first frame that has them gives the recorder its format (each set
     * with a start code, rotation code 1 as 90 degrees) and goes out as a key frame.
     */
    @Test
    public void hevcParameterSetsComeFromTheFirstFrameThatHasThemAll() {
        AtomicInteger idrRequests = new AtomicInteger();
        PushVideoRecorder recorder = new PushVideoRecorder(
                new DefaultIdrController(2).setListener(idrRequests::incrementAndGet));
        List<VideoFormat2> formats = new ArrayList<>();
        List<VideoBufferInfo2> frames = new ArrayList<>();
        recorder.setListener(new StreamCallback<VideoFormat2, VideoBufferInfo2>() {
            @Override public void onFrame(VideoBufferInfo2 info, ByteBuffer buffer) { frames.add(info); }
            @Override public void onFormat3(VideoFormat2 format) { formats.add(format); }
        });

        recorder.onFormat(0, new VideoFormat(1920, 1080, 1, 1));
        for (int i = 0; i < 2; i++) {
            ByteBuffer noPps = frame(VPS, SPS, IDR);
            recorder.onBuffer(0, new VideoBufferInfo(0, 0, noPps.remaining(), 40L * i), noPps);
        }
        assertEquals(1, idrRequests.get());
        assertTrue(formats.isEmpty() && frames.isEmpty());

        ByteBuffer key = frame(VPS, SPS, PPS, IDR);
        recorder.onBuffer(0, new VideoBufferInfo(0, 0, key.remaining(), 80L), key);

        assertEquals(1, formats.size());
        VideoFormat2 format = formats.get(0);
        assertEquals(1, format.codec);
        assertEquals(90, format.rotate);
        assertArrayEquals(withStart(VPS), bytes(format.vps));
        assertArrayEquals(withStart(SPS), bytes(format.sps));
        assertArrayEquals(withStart(PPS), bytes(format.pps));
        assertEquals(1, frames.size());
        assertTrue(frames.get(0).hasFlag(1));
        assertEquals(80L, frames.get(0).pts);
    }
}
