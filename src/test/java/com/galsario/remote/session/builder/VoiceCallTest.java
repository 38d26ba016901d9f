package com.galsario.remote.session.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.voice.VoiceCall;
import app.voice.VoiceCallState;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Voice call: the session calls the remote computer through the engine (the stand-in iris-jni);
 * the computer answers, the phone's microphone is heard there and the computer's voice is played
 * on the phone; the computer hangs up or rejects the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceCallTest {
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    private ComputerSession session;

    @Before
    public void setUp() throws Exception {
        MicRedirectionTest.device();
        ShadowAudioTrack.addAudioDataListener(speaker);
        session = new ComputerSession(app);
        session.connect();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    /** The computer's command reaches the session on the main thread, as the engine's do. */
    private void computerSays(int wparam, int lparam, BooleanSupplier until) throws Exception {
        session.command(32, wparam, lparam);
        for (int i = 0; i < 250 && !until.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theComputerAnswersAndBothSidesHearEachOther() throws Exception {
        // The call button: as the session screen's presenter starts a call.
        VoiceCall call = session.audio().getAudioInfo();
        assertEquals(VoiceCallState.CALL_STATE_CALLING, call.getContext().getCallState());
        assertEquals("cmd 0 32 0 0", session.receive("cmd 0 32"));

        computerSays(2, 0, () -> call.getContext().getCallState() == VoiceCallState.CALL_STATE_IN_CALL);
        assertEquals(VoiceCallState.CALL_STATE_IN_CALL, call.getContext().getCallState());
        // The phone's microphone is live, and heard on the computer.
        assertEquals("cmd 0 32 5 1", session.receive("cmd 0 32"));
        String voice = session.receive("voice ");
        byte[] heard = session.receiveBytes(Integer.parseInt(voice.substring(6)));
        for (int i = 0; i < heard.length; i++) {
            assertEquals("byte " + i, MicRedirectionTest.spoken(i), heard[i]);
        }

        // The computer's voice is played on the phone.
        byte[] said = new byte[3840];
        for (int i = 0; i < said.length; i++) said[i] = (byte) (i * 5);
        session.send('T', 0, 20, said);
        for (int i = 0; i < 250 && played.size() < said.length; i++) Thread.sleep(20);
        synchronized (played) {
            assertArrayEquals(said, played.toByteArray());
        }

        computerSays(4, 0, () -> session.audio().voiceCall == null);
        assertNull("the call ended", session.audio().voiceCall);
    }

    @Test
    public void aRejectedCallEnds() throws Exception {
        VoiceCall call = session.audio().getAudioInfo();
        session.receive("cmd 0 32 0");

        computerSays(3, 0, () -> session.audio().voiceCall == null);

        assertEquals(VoiceCallState.CALL_STATE_IDLE, call.getContext().getCallState());
        assertNull(session.audio().voiceCall);
    }
}
