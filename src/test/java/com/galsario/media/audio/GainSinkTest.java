package com.galsario.media.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The microphone's software gain, as AudioRecordSink puts it before the encoder: 16-bit mono
 * frames of four samples go in, and the encoder gets them scaled toward the target level.
 */
public class GainSinkTest {
    /** What the encoder receives: the last packet's bytes. */
    private byte[] heard;

    private final GainSink gain = new GainSink(new AudioSink() {
        @Override
        public void onFormat(int sampleRate, int sampleBits, int frameSize, int channels) {
        }

        @Override
        public void onBuffer(@NonNull PacketInfo info, @NonNull ByteBuffer data) {
            heard = new byte[info.size];
            data.position(info.offset);
            data.get(heard);
        }
    });

    /** Sends one packet of little-endian samples and returns the samples the encoder heard. */
    private short[] say(short... samples) {
        ByteBuffer frame = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) frame.putShort(s);
        gain.onBuffer(new PacketInfo(0, 0, samples.length * 2, 0), frame.order(ByteOrder.BIG_ENDIAN));
        short[] out = new short[heard.length / 2];
        ByteBuffer.wrap(heard).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    @Test
    public void speechAfterSilenceIsRaisedToTheTargetLevel() {
        gain.onFormat(48000, 16, 4, 1);
        say(new short[4]);
        short[] out = say((short) 8192, (short) 8192, (short) 8192, (short) 8192);
        // 0.25 of full scale is raised to 0.9 by the end of the frame.
        assertEquals(0.9, out[3] / 32767.0, 0.01);
    }

    @Test
    public void theFirstFrameDoesNotFadeInFromSilence() {
        gain.onFormat(48000, 16, 4, 1);
        short[] out = say((short) 16384, (short) 16384, (short) 16384, (short) 16384);
        assertTrue("first sample " + out[0], out[0] >= 16384);
    }

    @Test
    public void aPacketShorterThanAFrameIsPassedOnAsItCame() {
        gain.onFormat(48000, 16, 4, 1);
        say((short) 1000, (short) 1000, (short) 1000, (short) 1000);
        assertArrayEquals(new short[]{1234}, say((short) 1234));
    }
}
