package com.galsario.remote.session.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.audiofx.AudioEffect;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;
import com.galsario.media.audio.CaptureSource;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.RedirectMic;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Microphone redirection: the remote computer opens its redirected microphone, the session
 * initialises it through the engine (the stand-in iris-jni), and once the computer is ready the
 * phone's microphone is recorded, encoded and heard on the computer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MicRedirectionTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    /** What the phone's microphone hears, sample byte after sample byte. */
    static byte spoken(int k) {
        return (byte) (k * 7 + 3);
    }

    /**
     * The device: a microphone that says spoken(0), spoken(1) ... in 20 ms reads, the platform's
     * gain control, and an Opus encoder that hands the samples on as they come.
     */
    static void device() {
        AtomicInteger said = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                for (int i = 0; i < size; i++) buffer.put(i, spoken(said.getAndIncrement()));
                return size;
            }
        });
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AGC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_PRE_PROCESSING, "agc", "device"));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    private ComputerSession session;

    @Before
    public void setUp() throws Exception {
        device();
        session = new ComputerSession(app);
        session.connect();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    private static void awaitState(List<Integer> states, int state) throws InterruptedException {
        for (int i = 0; i < 250 && !states.contains(state); i++) Thread.sleep(20);
        assertTrue("microphone state " + state + " in " + states, states.contains(state));
    }

    @Test
    public void thePhonesMicrophoneIsHeardOnTheComputer() throws Exception {
        RedirectMic.Client mic = (RedirectMic.Client) session.audio().getAudioDevice(2);
        List<Integer> states = new CopyOnWriteArrayList<>();
        mic.setStatusListener(states::add);

        // An app on the computer opens the redirected microphone.
        session.send('M', 1, 0);
        awaitState(states, 2);
        // The microphone permission is granted: as the session screen's presenter does.
        mic.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_MIC);
        mic.open();
        assertEquals("cmd 0 27 2 0", session.receive("cmd "));

        session.send('M', 3, 0);
        awaitState(states, 4);
        String sound = session.receive("mic ");
        byte[] heard = session.receiveBytes(Integer.parseInt(sound.substring(4)));
        assertTrue(heard.length > 0);
        for (int i = 0; i < heard.length; i++) {
            assertEquals("byte " + i, spoken(i), heard[i]);
        }
    }

    @Test
    public void theMutedMicrophoneStopsRecordingUntilUnmuted() throws Exception {
        RedirectMic.Client mic = (RedirectMic.Client) session.audio().getAudioDevice(2);
        List<Integer> states = new CopyOnWriteArrayList<>();
        List<Integer> recorder = new CopyOnWriteArrayList<>();
        mic.setStatusListener(states::add);
        mic.setAudioListener(recorder::add);
        session.send('M', 1, 0);
        awaitState(states, 2);
        mic.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_MIC);
        mic.open();
        session.send('M', 3, 0);
        awaitState(recorder, 2);

        // The session's microphone switch (true mutes): the recorder is released, then rebuilt.
        session.audio().setMicEnabled(true);
        assertEquals(Integer.valueOf(3), recorder.get(recorder.size() - 1));
        session.audio().setMicEnabled(false);
        assertEquals(Integer.valueOf(2), recorder.get(recorder.size() - 1));
        assertTrue(session.receive("mic ").startsWith("mic "));
    }

    @Test
    public void aMicrophoneTheComputerHasNotOpenedIsNotInitialised() throws Exception {
        RedirectMic.Client mic = (RedirectMic.Client) session.audio().getAudioDevice(2);
        mic.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_MIC);
        mic.open();
        // The next command the session sends is the first the computer receives: no microphone init went before it.
        session.desktop.selectDisplay(1);

        assertEquals("cmd 0 23 5 1", session.receive("cmd "));
    }
}
