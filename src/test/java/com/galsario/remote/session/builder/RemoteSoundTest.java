package com.galsario.remote.session.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;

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

/**
 * Remote sound: the started session opens its playback client on the engine (the stand-in
 * iris-jni), which asks ClientService for that sound channel and pushes the computer's settings
 * (its sound goes to the session), which ClientService hands to the session: its player starts. The
 * remote computer plays 16-bit stereo PCM at 48 kHz over its connection, and the sound comes out of
 * the platform's audio track through the SLES player (the stand-in media-sles-jni).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteSoundTest {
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
}
