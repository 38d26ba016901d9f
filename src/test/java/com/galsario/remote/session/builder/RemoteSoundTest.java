package com.galsario.remote.session.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;

import androidx.annotation.NonNull;

import app.capability.AudioQuality;

import com.galsario.media.audio.AudioSink;
import com.galsario.media.audio.PacketInfo;
import com.galsario.media.opus.EncoderImplOpus;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote sound: the started session opens its playback client on the engine (the stand-in
 * iris-jni), which asks ClientService for that sound channel and pushes the computer's settings
 * (its sound goes to the session), which ClientService hands to the session: its player starts. The
 * remote computer plays 16-bit stereo PCM at 48 kHz over its connection, and the sound comes out of
 * the platform's audio track through the SLES player (the stand-in media-sles-jni). At a quality the
 * session asks for, the computer's sound is Opus, decoded by the stand-in media-opus-jni (on libopus).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteSoundTest {
    private static final int FRAME = 960;
    private static final int FRAME_BYTES = FRAME * 2 * 4;

    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private AudioFormat playedFormat;
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
            playedFormat = format;
        }
    };
    private ComputerSession session;

    @Before
    public void setUp() throws Exception {
        ShadowAudioTrack.addAudioDataListener(speaker);
        session = new ComputerSession(app);
        // a computer that sends its sound (feature bit 6)
        System.setProperty("standin.streamer.featOp", String.valueOf(1 << 6));
        try {
            session.connect();
        } finally {
            System.clearProperty("standin.streamer.featOp");
        }
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** The computer plays one packet of PCM; returns its bytes. */
    private byte[] play(int seed) throws Exception {
        byte[] pcm = new byte[3840];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * seed);
        }
        session.send('A', 0, 20, pcm);
        return pcm;
    }

    private byte[] playedAfter(int millis, int size) throws InterruptedException {
        for (int i = 0; i < millis / 20 && played.size() < size; i++) {
            Thread.sleep(20);
        }
        synchronized (played) {
            return played.toByteArray();
        }
    }

    @Test
    public void theComputersSoundIsPlayed() throws Exception {
        byte[] pcm = play(7);

        assertArrayEquals(pcm, playedAfter(2000, pcm.length));
        assertEquals(48000, playedFormat.getSampleRate());
        assertEquals(AudioFormat.CHANNEL_OUT_STEREO, playedFormat.getChannelMask());
    }

    @Test
    public void mutedSoundIsDroppedUntilUnmuted() throws Exception {
        session.audio().setVoiceMute(true);
        play(3);
        assertEquals(0, playedAfter(300, 1).length);

        session.audio().setVoiceMute(false);
        byte[] pcm = play(5);
        assertArrayEquals(pcm, playedAfter(2000, pcm.length));
    }

    /** The computer's sound: a 440 Hz tone at half scale, 48 kHz float stereo, Opus-encoded frame by frame. */
    private static List<byte[]> toneInOpus(int frames) {
        List<byte[]> packets = new ArrayList<>();
        EncoderImplOpus encoder = new EncoderImplOpus(new AudioSink() {
            @Override
            public void onFormat(int sampleRate, int sampleBits, int frameSize, int channels) {
            }

            @Override
            public void onBuffer(@NonNull PacketInfo info, @NonNull ByteBuffer buffer) {
                byte[] packet = new byte[buffer.remaining()];
                buffer.get(packet);
                packets.add(packet);
            }
        });
        encoder.onFormat(48000, 32, FRAME, 2);
        encoder.open();
        for (int n = 0; n < frames; n++) {
            ByteBuffer pcm = ByteBuffer.allocate(FRAME_BYTES).order(ByteOrder.nativeOrder());
            for (int i = 0; i < FRAME; i++) {
                float v = (float) (0.5 * Math.sin(2 * Math.PI * 440 * (n * FRAME + i) / 48000));
                pcm.putFloat(v).putFloat(v);
            }
            encoder.onBuffer(new PacketInfo(0, 0, FRAME_BYTES, n * 20000L), pcm);
        }
        encoder.close();
        return packets;
    }

    @Test
    public void theChosenQualitysOpusSoundIsPlayedDecoded() throws Exception {
        AudioQuality quality = AudioQuality.MEDIUM;
        session.desktop.getSessionRequests().requestAudioQuality(quality.format, quality.level, false);
        assertEquals("audio-format 48000 32 960 2 2", session.receive("audio-format"));

        List<byte[]> packets = toneInOpus(10);
        assertEquals(10, packets.size());
        for (int n = 0; n < packets.size(); n++) {
            session.send('A', 0, 20L * n, packets.get(n));
        }

        byte[] pcm = playedAfter(3000, 10 * FRAME_BYTES);
        assertEquals(10 * FRAME_BYTES, pcm.length);
        assertEquals(AudioFormat.ENCODING_PCM_FLOAT, playedFormat.getEncoding());
        assertEquals(48000, playedFormat.getSampleRate());
        // the last frame is the tone again: about the loudness it was sent with (0.5 / sqrt 2)
        FloatBuffer last = ByteBuffer.wrap(pcm, pcm.length - FRAME_BYTES, FRAME_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        double sum = 0;
        while (last.hasRemaining()) {
            float v = last.get();
            sum += v * v;
        }
        assertEquals(0.354, Math.sqrt(sum / (FRAME * 2)), 0.08);
    }
}
